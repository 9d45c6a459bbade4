package electric.xml.io;

import java.io.IOException;

/**
 * An object that writes and reads its own XML. write adds its own wrapper element to the
 * writer; read is given the reader of that wrapper element.
 */
public interface ISerializable {
    
    public void write( IWriter writer ) throws IOException;
    
    /**
     * Must read what write wrote, since the reader already stands on that wrapper element.
     */
    public void read( IReader reader ) throws IOException;
}
