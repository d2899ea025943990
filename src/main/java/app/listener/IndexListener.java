/*
 * Receives an index; CacheRegistry.dispatchIndex forwards to one registered instance.
 */
package app.listener;

public  interface IndexListener{

    void onIndex(int index);
}
