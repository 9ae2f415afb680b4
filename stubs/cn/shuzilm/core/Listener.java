// Stand-in for the Shuzilm device-id SDK's listener (the SDK is not served).
package cn.shuzilm.core;

public interface Listener {

    void handler(String queryId);
}
