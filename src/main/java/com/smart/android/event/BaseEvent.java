/*
 * Groups small event objects as static nested classes of one holder. Each extends the abstract E,
 * which holds a success flag, and adds its own payload fields with getters and setters. None of
 * the classes share state or need a call order: an instance is built, optionally marked failed
 * through setResult, and then read.
 */
package com.smart.android.event;

import com.smart.android.entity.BluttoothEntity;
import com.smart.android.entity.Version;

public class BaseEvent {
    /**
     * Being abstract, E is never built directly; every event below inherits its flag and the two
     * accessors.
     */
    public static abstract class E {

        /**
         * Starts true, so an event reports success unless setResult(false) is called on it.
         */
        protected boolean mIsSuccess = true;


        public boolean isSuccess() {
            return mIsSuccess;
        }

        public void setResult(boolean isSuccess) {
            mIsSuccess = isSuccess;
        }

    }

    public static class BluetoothinfoEvent extends E{
        private int type;
        BluttoothEntity bluttoothEntity;
        /**
         * Both values are stored as given, with no range check on type and no null check on the
         * entity.
         */
        public BluetoothinfoEvent(int type,BluttoothEntity bluttoothEntity){
            this.type=type;
            this.bluttoothEntity=bluttoothEntity;
        }
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public BluttoothEntity getBluttoothEntity() {
            return bluttoothEntity;
        }

        public void setBluttoothEntity(BluttoothEntity bluttoothEntity) {
            this.bluttoothEntity = bluttoothEntity;
        }
    }


    /**
     * With no constructor, args and funcationName stay null and level stays 0 until their setters
     * run.
     */
    public static class LocationSendEvent extends E {
        String args;

        public String getArgs() {
            return args;
        }

        public void setArgs(String args) {
            this.args = args;
        }

        public String getFuncationName() {
            return funcationName;
        }

        public void setFuncationName(String funcationName) {
            this.funcationName = funcationName;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        String funcationName;
        int level;
    }

    /**
     * Carries no payload beyond the inherited flag, so only the class itself tells a reader which
     * event this is.
     */
    public static class OpenBlueToothEvent extends E {

    }

    /**
     * Like the event above, only the inherited success flag and the class type carry meaning.
     */
    public static class ConnectionPrinterServiceEvent extends E {

    }

    /**
     * 打印
     */
    public static class PrinterMsgEvent extends E {
        private String message;

        public PrinterMsgEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }


    /**
     * The message is null until setMessage is called, because there is no constructor that takes
     * it.
     */
    public static class NewMqttMessageEvent extends E {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }


    /**
     * 初始化语音状态
     */


    public static class InitSoudnsEvent extends E {
        private int code;

        /**
         * The code is stored unchecked, and only the setter can change it after construction.
         */
        public InitSoudnsEvent(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

    }


    /**
     * getVersion returns null until setVersion has been called.
     */
    public static class UpgradeVersionEvent extends E {
        private Version mVersion;

        public void setVersion(Version version) {
            mVersion = version;
        }

        public Version getVersion() {
            return mVersion;
        }
    }

    /*
    热更新信息
     */

    public static class UpgradeFragmentEvent extends E {

    }

    public static class GetHotVersionEvent extends E {
        private int hotVersion;

        public GetHotVersionEvent(int hotVersion) {
            this.hotVersion = hotVersion;
        }

        public int getHotVersion() {
            return hotVersion;
        }

        public void setHotVersion(int hotVersion) {
            this.hotVersion = hotVersion;
        }
    }

    public static class HotUpgradeEvent extends E {

    }

    public static class DownVoiceMessageEvent extends E {
        private String voiceMessage;

        /**
         * This constructor leaves voiceMessage null, so a reader must be ready for a null message.
         */
        public DownVoiceMessageEvent() {

        }

        public DownVoiceMessageEvent(String voiceMessage) {
            this.voiceMessage = voiceMessage;
        }

        public String getVoiceMessage() {
            return voiceMessage;
        }

        public void setVoiceMessage(String voiceMessage) {
            this.voiceMessage = voiceMessage;
        }
    }

    public static class DownVoiceCompleteEvent extends E {
        private int num;

        /**
         * Here num stays 0, which a reader cannot tell apart from an event built with
         * DownVoiceCompleteEvent(0).
         */
        public DownVoiceCompleteEvent() {

        }

        public DownVoiceCompleteEvent(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
