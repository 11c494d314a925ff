package hdi.edi.cli;

/**
 * JSON writes one enclosing array; JSONL writes one object per line.
 */
public enum OutputFormat {
    JSON,
    JSONL,//JSON lines, one Json array item per line
    CSV;
}
