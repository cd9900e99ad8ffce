/*
 * Decodes every .ogg file in a folder to PCM and prints one Sound XML element per file, giving its
 * id, source path and length in hundredths of a second.
 */
package fabrica.test;

import com.badlogic.gdx.backends.openal.OggInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

class OggReader {
	
	public static void main(String[] args) throws Exception {
		// The first argument names the folder; without one the author's folder is read.
		File testsDir = new File(args.length > 0 ? args[0] : "D:/Dropbox/games/fabrica/ZombieRaiders/client/Sounds");
		for (File file : testsDir.listFiles()) {
			if (file.getName().toLowerCase().endsWith(".ogg")) {
				
				OggInputStream input = new OggInputStream(new FileInputStream(file));
				ByteArrayOutputStream output = new ByteArrayOutputStream(4096);
				byte[] buffer = new byte[2048];
				// Reads until the stream reports its end or a read returns -1.
				while (!input.atEnd()) {
					int length = input.read(buffer);
					if (length == -1) break;
					output.write(buffer, 0, length);
				}
				byte[] pcmData = output.toByteArray();
				
				int channels = input.getChannels();
				int sampleRate = input.getSampleRate();
				int bytesPerSample = channels > 1 ? 4 : 2;
				// Trims any partial frame. For example, a stereo file decoding to 1,764,002 bytes
				// keeps 1,764,000, which gives 441,000 samples and, at 44100 Hz, a length of 1000.
				int wavTotalSize = pcmData.length - (pcmData.length % bytesPerSample);
				int samples = wavTotalSize / (channels * 2); 
				int length = samples * 100 / sampleRate;
				
				input.close();
				
				StringBuilder sb = new StringBuilder();
				sb.append("<Sound id=\"");
				sb.append(file.getName().substring(0, file.getName().length() - ".ogg".length()));
				sb.append("\" src=\"Sounds/");
				sb.append(file.getName());
				sb.append("\" length=\"");
				sb.append(length);
				sb.append("\"/>");
				
				System.out.println(sb);
			}
		}
	}
}
