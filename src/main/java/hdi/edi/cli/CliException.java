package hdi.edi.cli;

/**
 * An error shown to the command line user as its message alone.
 */
public class CliException extends RuntimeException {

    public CliException(String format, Object... args) {
        super(String.format(format, args));
    }
}
