/*
 * Identifies a user by name, role and clan, with userId derived as the lower-cased username. Only
 * the name, role and clan go over the wire, and equality and hashing rest on the id.
 */
package fabrica.api.session;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class User implements Message {
    public String username;
    public String userId;
    public byte role = 0;
    public short clanId;

    @Override
    public String toString() {
        // String.valueOf lets a null username print as "null" rather than throw, e.g. "Bob as
        // Moderator".
        return new StringBuilder(String.valueOf(username)).append(" as ").append(UserRole.getRoleString(role)).toString();
    }

    public void read(MessageInputStream in) throws IOException {
        username = in.readUTF();
        // userId is never sent; it is rebuilt from the name, so "Bob" gives "bob".
        userId = username.toLowerCase();
        role = in.readByte();
        clanId = in.readShort();
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(username);
        out.writeByte(role);
        out.writeShort(clanId);
    }

    /**
     * Copies all four fields and returns this so a call can be chained.
     */
    public User copyFrom(User src) {
        username = src.username;
        userId = src.userId;
        role = src.role;
        clanId = src.clanId;
        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        User other = (User) obj;
        // A user built here with no id compares by its lower-cased username, and is left unchanged.
        String id = userId;
        if(id == null && username != null) {
            id = username.toLowerCase();
        }
        // Ids compare ignoring case, so a user built with userId null and username "Bob" equals
        // one whose userId is "bob".
        if(id == null) {
            if(other.userId != null) {
                return false;
            }
        } else if(!id.equalsIgnoreCase(other.userId)) {
            return false;
        }
        return true;
    }
}
