/*
 * Sign-in message carrying username, password, a client version code and a client type byte.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class SignInRequest implements Message {
    public String username;
    public String password;
    public int versionCode;
    public byte clientType;

    /**
     * Fields are read in the same order write emits them: two UTF strings, an int, then a byte.
     */
    public void read(MessageInputStream in) throws IOException {
        username = in.readUTF();
        password = in.readUTF();
        versionCode = in.readInt();
        clientType = in.readByte();
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(username);
        out.writeUTF(password);
        out.writeInt(versionCode);
        out.writeByte(clientType);
    }
}
