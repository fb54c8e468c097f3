/*
 * Loads an image from a packed .rsp resource. An 8-byte header is checked, the body is read and
 * restored byte by byte, and the 16 bytes of pngHeader are put in front before Image.createImage
 * decodes the array. The buffer, position and length are instance fields shared by readInt and
 * loadImage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PackedImageLoader {

    InputStream stream;

    int dataLength;

    private byte[] buffer;

    private int position = 0;

    private byte[] pngHeader = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82 };

    /**
     * Reads four bytes little-endian from position and advances it by 4. Adding 256 and masking
     * with 0xff turns each signed byte into 0 to 255, so the bytes 0x10, 0, 0, 0 give 16.
     */
    private int readInt() {
        return (int) ((this.buffer[this.position++] + 256 & 0xff)
                + ((this.buffer[this.position++] + 256 & 0xff) << 8)
                + ((this.buffer[this.position++] + 256 & 0xff) << 16) 
                    + ((this.buffer[this.position++] + 256 & 0xff) << 24));
    }

    public PackedImageLoader() {
    }

    public void reset() {
        this.position = 0;
        this.buffer = null;
        this.dataLength = 0;
    }

    public Image loadImage(String filename) {
        int dotIndex = filename.indexOf(".");
        if (dotIndex > -1) {
            filename = filename.substring(0, dotIndex);
        }
        Image image = null;
	    try {
            String packedFilename = filename + ".rsp";
            stream = this.getClass().getResourceAsStream(packedFilename);
            if(stream == null){
                System.out.println(packedFilename+" not exist!");
                return null;
            }
            this.buffer = new byte[8];
            new DataInputStream(stream).readFully(this.buffer, 0, 8);
            this.position = 0;
            int packerId = this.readInt();
            if(packerId != 825110832){
                System.out.println("RSPacker version error.Please update your RSPacker.exe.");
                stream.close();
                return null;
            }
            int encryptedDataLength = this.readInt();
            // The body is read into the first dataLength - 16 bytes, and the extra 16 leave room
            // for the header added later.
            this.dataLength = 16 + encryptedDataLength;
            this.buffer = null;
            this.buffer = new byte[this.dataLength];
            new DataInputStream(stream).readFully(this.buffer, 0, this.dataLength - 16);
            this.position = 0;
            stream.close();
        } catch (IOException ex) {
            System.out.println("Resource() error:" + ex);
            return null;
        }
        // Walks from the end downward so that each source byte i - 16 is read before it is
        // overwritten. Each byte moves up 16 places and becomes ~(b - 170), so a stored 0 becomes
        // 169, kept as the byte -87.
        for (int i = this.dataLength - 1; i > 15; i--) {
            this.buffer[i] = (byte) (~(this.buffer[i - 16] - 170));
        }
        for(int i = 0; i < 16; i++){
            this.buffer[i] = this.pngHeader[i];
        }
        image = Image.createImage(this.buffer, 0, this.dataLength);
        return image;
    }
}
