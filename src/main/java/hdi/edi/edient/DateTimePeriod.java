/*
 * Holds a date, a date range, a date with hour or a time parsed from an EDI segment, and renders
 * it as a localized summary. Only date carries a binding, to the elements named "date" or
 * "date_time_period"; the other fields have no binding annotation.
 */
package hdi.edi.edient;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hdi.edi.objmapper.EdiObjectMapper;
import hdi.edi.objmapper.annotations.EdiElt;
import hdi.edi.objmapper.annotations.EdiElt.Exclude;
import hdi.edi.parser.EdiParsingResults;
import hdi.edi.parser.EdiSeg;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import lombok.Data;
import lombok.experimental.Accessors;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@Data
@Accessors(chain = true, fluent = true)
public class DateTimePeriod implements EdiEntity {


    /**
     * Static and excluded from both JSON and EDI mapping, so only the period values are serialized
     * or populated.
     */
    @JsonIgnore @Exclude
    static EdiObjectMapper<DateTimePeriod> mapper = new EdiObjectMapper<>();

    @EdiElt({"date", "date_time_period"})
    private LocalDate date;

    private LocalDate dateTo;
    private LocalDateTime dateAndHour;
    private LocalTime time;

    @Override
    public void populateFromSegInitial(EdiSeg seg, EdiParsingResults results) {
        mapper.populate(this, seg);
    }

    /**
     * Later fields overwrite earlier ones: a set time wins over dateAndHour, which wins over the
     * date range. dateTo is appended to date, so with only dateTo set the result starts with " -
     * ". The formats follow the default locale.
     */
    @Override
    public String summaryString() {
        String s = "";

        if(date != null) {
            s = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL));
        }

        if(dateTo != null) {
            s += " - " + dateTo.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL));
        }

        if(dateAndHour != null) {
            s = dateAndHour.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.FULL, FormatStyle.MEDIUM));
        }

        if(time != null) {
            s = time.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM));
        }

        return s;
    }
}
