/*
 * Carries an error reply made of a byte code and a text message. read and write handle them in the
 * same order: the code byte first, then the string through readUTF and writeUTF.
 */
package fabrica.api;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Failure implements Message {
	/**
	 * The code field is meant to hold one of these ten values, but read does no range check and
	 * keeps whatever byte arrives.
	 */
	public static final byte
	INVALID_USER = 0,
	ACCESS_DENIED = 1,
	ALREADY_SIGNED_IN = 2,
	WRONG_VERSION = 3,
	BANNED = 4,
	SERVER_FULL = 5,
	UNREGISTERED = 6,
	UNKNOWN = 7,
	UPDATING_SERVER = 8,
	RECONNECT_TOO_FAST = 9;

	public byte code;
	public String message;
	
	public Failure () { /* required */ }
	
	public Failure (byte code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public void read (MessageInputStream in) throws IOException {
		code = in.readByte();
		message = in.readUTF();
	}

	@Override
	public void write (MessageOutputStream out) throws IOException {
		out.writeByte(code);
		out.writeUTF(message);
	}
}
