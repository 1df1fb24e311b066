/*
 * Turns a User into Base64 text by Java object serialisation and back, so text made by serialize
 * can be read again by deserialize.
 */
package com.sj4399.pay.internal;

import com.sj4399.pay.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** A User as text for the user file: Java serialisation, then Base64. */
public class UserSerializer {
    public static String serialize(User user) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(user);
        // Closing flushes the object stream's buffered data into the byte array; reading the bytes
        // before this could miss the end of the object.
        out.close();
        return Base64Util.encodeBytes(bytes.toByteArray());
    }

    public static Object deserialize(String text) throws IOException, ClassNotFoundException {
        // The result must be cast by the caller; a class not on the classpath raises
        // ClassNotFoundException.
        return new ObjectInputStream(new ByteArrayInputStream(Base64Util.decode(text))).readObject();
    }
}
