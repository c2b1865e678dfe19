/*
 * Exposes a live connection's route, socket, handshake and negotiated protocol.
 */
package flutter.cocos2dx.okhttp3;

import java.net.Socket;

public interface Connection {
    
    Route route();
    
    Socket socket();
    
    Handshake handshake();
    
    Protocol protocol();
}
