package hdi.edi.csv;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hdi.edi.legacyparser.TransactionType;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The CSV columns for claims or payments. Each column's path is a JSON Pointer into the JSON form
 * of an item; the columns of a list (like serviceLines) point into one element of that list.
 */
@Data
@Accessors(chain = true, fluent = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Schema {

    public record Column(String name, String path) {
    }

    private String name;
    private List<TransactionType> transactionTypes = List.of();
    private List<Column> columns = List.of();
    private Map<String, List<Column>> lists = Map.of();
    /** The type of the files being converted with this schema. */
    @JsonIgnore
    private TransactionType transactionTypeInUse;
}
