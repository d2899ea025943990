/*
 * Holds the Wi-Fi and cellular networks as ConnectivityManager reports them, so device sockets can
 * go over Wi-Fi while the whole process is bound to cellular. bindNetworks registers both
 * requests. Until the Wi-Fi callback has fired, or on API 23 and below, createSocket and
 * getSocketFactory fall back to unbound defaults. The lazily created singleton fetches the
 * ConnectivityManager from the application context when first built.
 */
package app.net.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.VLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class NetworkBinder {
    private final ConnectivityManager connectivityManager=(ConnectivityManager) AppUtils.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    private Network wifiNetwork;
    private Network cellularNetwork;
    private static NetworkBinder instance;
    private NetworkBinder(){}

    public static NetworkBinder getInstance() {
        if(instance==null){
            instance=new NetworkBinder();
        }
        return instance;
    }

    /**
     * The socket is bound while still unconnected, because a network can only be bound before
     * connect; connect has no timeout, so an unreachable device blocks until the system gives up.
     */
    public Socket createSocket(String ip,int port) throws IOException {
        Socket socket=null;
        if(wifiNetwork!=null&& Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
            socket = new Socket();
            wifiNetwork.bindSocket(socket);
            socket.connect(new InetSocketAddress(ip,port));
        }else {
            socket=new Socket(ip,port);
        }
        return socket;
    }

    /**
     * Same Wi-Fi-or-default choice as createSocket, for callers that build their own sockets.
     */
    public SocketFactory getSocketFactory(){
        SocketFactory sf;
        if(wifiNetwork!=null&&Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
            sf = wifiNetwork.getSocketFactory();
        }else{
            sf= SocketFactory.getDefault();
        }
        return sf;
    }

    /**
     * Does nothing on API 23 and below, leaving both fields null.
     */
    public void bindNetworks(){
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
            NetworkRequest.Builder wifiRequest = new NetworkRequest.Builder();
            wifiRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            NetworkRequest.Builder cellularRequest = new NetworkRequest.Builder();
            cellularRequest.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            connectivityManager.requestNetwork(cellularRequest.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    cellularNetwork = network;
                    VLog.logInfo("cellular onAvailable");
                    // Makes cellular the default for all unbound traffic in the process, which is
                    // why device sockets are bound to wifiNetwork explicitly.
                    connectivityManager.bindProcessToNetwork(network);
                    VLog.logInfo("绑定当前进程使用移动网络通信");
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    VLog.logInfo("cellular onLost");
                    cellularNetwork = null;
                    }
            });
            connectivityManager.requestNetwork(wifiRequest.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    VLog.logInfo("wifi onAvailable");
                    // Only sockets created after this point pick it up.
                    wifiNetwork = network;
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    VLog.logInfo("wifi onLost");
                    wifiNetwork = null;
                }
            });
        }
    }
}
