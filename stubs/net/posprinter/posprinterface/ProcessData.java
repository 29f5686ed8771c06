// Stand-in for the posprinter SDK's ProcessData (net.posprinter, a device SDK): supplies the byte
// arrays to send, in order.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {

    List<byte[]> processDataBeforeSend();
}
