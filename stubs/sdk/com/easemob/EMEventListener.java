// Stand-in for the Easemob chat SDK (not served by any registry): only what the app calls.
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
