package app.post.mstoo.models;

/**
 * The reply of generateChecksum.php.
 */
public class Checksum {
    String CHECKSUMHASH;

    public String getCHECKSUMHASH() {
        return CHECKSUMHASH;
    }
}
