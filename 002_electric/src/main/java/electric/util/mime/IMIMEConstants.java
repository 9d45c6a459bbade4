package electric.util.mime;

/**
 * Constants of the MIME classes; none is defined yet.
 */

public interface IMIMEConstants
{
}
