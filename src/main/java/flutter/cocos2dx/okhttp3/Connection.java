/*
 * Exposes a live connection's route, socket, handshake and negotiated protocol.
 */
package flutter.cocos2dx.okhttp3;

import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Route;

import java.net.Socket;

public interface Connection {
    
    Route route();
    
    Socket socket();
    
    Handshake handshake();
    
    Protocol protocol();
}
