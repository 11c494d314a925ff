package hdi.edi.csv;

import com.fasterxml.jackson.databind.JsonNode;

import hdi.edi.cli.EdiFileConverter;
import hdi.model.ClaimOrPayment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes claims or payments as CSV rows. Without list names each item is one row. With list
 * names each element of each named list is a row: the item's columns, then the columns of every
 * named list, blank except for the list the element is in. An item whose named lists are all
 * empty still gets one row.
 */
public class CsvConverter {

    private final Schema schema;
    private final List<String> listNames;
    private final CsvOutputMgr outputMgr;
    private boolean isHeaderWritten;

    public CsvConverter(Schema schema, List<String> listNames, CsvOutputMgr outputMgr) {
        for (String listName : listNames) {
            if (!schema.lists().containsKey(listName)) {
                outputMgr.close();
                throw new IllegalArgumentException(
                        String.format("CSV schema '%s' has no list '%s'", schema.name(), listName));
            }
        }
        this.schema = schema;
        this.listNames = listNames;
        this.outputMgr = outputMgr;
    }

    public void convert(List<? extends ClaimOrPayment> claimsOrPayments) {
        if (!isHeaderWritten) {
            List<String> header = new ArrayList<>();
            schema.columns().forEach(column -> header.add(column.name()));
            listNames.forEach(listName -> schema.lists().get(listName).forEach(column -> header.add(column.name())));
            outputMgr.printRow(header);
            isHeaderWritten = true;
        }
        for (ClaimOrPayment item : claimsOrPayments) {
            JsonNode itemNode = EdiFileConverter.JSON_SERIALIZER.valueToTree(item);
            List<String> itemValues = values(itemNode, schema.columns());
            boolean isRowWritten = false;
            for (int i = 0; i < listNames.size(); i++) {
                for (JsonNode element : itemNode.path(listNames.get(i))) {
                    outputMgr.printRow(row(itemValues, i, element));
                    isRowWritten = true;
                }
            }
            if (!isRowWritten) {
                outputMgr.printRow(row(itemValues, -1, null));
            }
        }
    }

    /**
     * The item's values, then the element's values under the list at listIndex and blanks under
     * every other list (all blank for listIndex -1).
     */
    private List<String> row(List<String> itemValues, int listIndex, JsonNode element) {
        List<String> row = new ArrayList<>(itemValues);
        for (int i = 0; i < listNames.size(); i++) {
            List<Schema.Column> listColumns = schema.lists().get(listNames.get(i));
            row.addAll(i == listIndex ? values(element, listColumns) : Collections.nCopies(listColumns.size(), ""));
        }
        return row;
    }

    private static List<String> values(JsonNode node, List<Schema.Column> columns) {
        List<String> values = new ArrayList<>();
        for (Schema.Column column : columns) {
            JsonNode value = node.at(column.path());
            if (value.isMissingNode() || value.isNull()) {
                values.add("");
            } else if (value.isNumber()) {
                values.add(value.decimalValue().toPlainString());
            } else {
                values.add(value.isValueNode() ? value.asText() : value.toString());
            }
        }
        return values;
    }

    public Schema schema() {
        return schema;
    }

    public CsvOutputMgr outputMgr() {
        return outputMgr;
    }
}
