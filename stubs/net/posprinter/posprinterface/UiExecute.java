// Stand-in for the posprinter SDK's UiExecute (net.posprinter, a device SDK): the outcome of a
// printer operation, called on the main thread.
package net.posprinter.posprinterface;

public interface UiExecute {

    void onsucess();

    void onfailed();
}
