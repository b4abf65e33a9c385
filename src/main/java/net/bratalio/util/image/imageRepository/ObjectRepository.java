/*
 * Static helpers that read and write a single object with Java serialization at a given file path;
 * failures surface as IOException, or ClassNotFoundException when reading.
 */
package net.bratalio.util.image.imageRepository;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ObjectRepository implements Serializable {
	private static final long serialVersionUID = -6481138871853895681L;

	public static Object readObject(String file)
			throws IOException, ClassNotFoundException {
		FileInputStream fileIn = new FileInputStream(file);
		try {
			ObjectInputStream in = new ObjectInputStream(fileIn);
			Object returnObject = in.readObject();
			in.close();
			return returnObject;
		} finally {
			// Closes the file even when creating the ObjectInputStream or reading the object
			// throws.
			fileIn.close();
		}
	}
	
	public static void saveObject(Object mObject, String file)
			throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(mObject);
		out.flush();
		out.close();
	}
	
}
