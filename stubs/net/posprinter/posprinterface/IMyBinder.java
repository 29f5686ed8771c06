// Stand-in for the posprinter SDK's IMyBinder (net.posprinter, a device SDK): the print service's
// binder, driving one Bluetooth printer connection.
package net.posprinter.posprinterface;

public interface IMyBinder {

    void connectBtPort(String address, UiExecute execute);

    void acceptdatafromprinter(UiExecute execute);

    void disconnectCurrentPort(UiExecute execute);

    void writeDataByYouself(UiExecute execute, ProcessData processData);
}
