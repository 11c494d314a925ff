/*
 * Holds what parsing produced for one chunk of EDI input: API-ready claims, payments, or raw
 * segments as JSON, plus the EDI transactions and counts. fromParsingResults builds a container
 * per chunk, add merges chunks into one, and genAckEdi turns the merged transactions into a 999
 * acknowledgment. The counts field is a running total kept apart from the lists, so clear can
 * empty the lists while totals survive. Jackson serializes the fields directly, leaves out nulls,
 * and skips the @JsonIgnore members.
 */
package hdi.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import hdi.edi.EdiTransaction;
import hdi.edi.edigen.EdiGen;
import hdi.edi.legacyparser.TransactionType;
import hdi.edi.parser.EdiParsingResults;
import hdi.edi.parserhelper.EdiSegJsonConverter;
import hdi.edi.parserhelper.ParsingError;
import hdi.model.claim.Claim;
import hdi.model.claim.ClaimTransaction;
import hdi.model.payment.Payment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClaimPaymentContainer {
  /**
   * Immutable triple of totals; withCounts adds field by field, so (2,5,0) with (1,3,0) gives
   * (3,8,0).
   */
  public record Counts(int tranCount, int claimCount, int paymentCount) {
    public Counts() {
      this(0, 0, 0);
    }

    public Counts withCounts(Counts anotherCountsObj) {
      return new Counts(tranCount + anotherCountsObj.tranCount, claimCount + anotherCountsObj.claimCount,
          paymentCount + anotherCountsObj.paymentCount);
    }
  }

  private static final Logger log = LoggerFactory.getLogger(ClaimPaymentContainer.class);
  /**
   * Static, so one converter is shared by every container.
   */
  static final EdiSegJsonConverter jsonConverter = new EdiSegJsonConverter();

  /**
   * A null parserWantsSegments counts as false; when it is true only segments are filled and
   * claims and payments stay null.
   */
  public static ClaimPaymentContainer fromParsingResults(EdiParsingResults ediParsingResults,
                                                         Boolean parserWantsSegments) {
    var parsingResponse = new ClaimPaymentContainer();

    if (parserWantsSegments != null && parserWantsSegments) {
      parsingResponse.segments = jsonConverter.convert(ediParsingResults.segs());
    } else {
      if (!ediParsingResults.claimTransactions().isEmpty()) {
        // Claim transactions that carry no claim are dropped here. The list stays modifiable for add.
        parsingResponse.claims = ediParsingResults.claimTransactions().stream()
            .map(ClaimPaymentContainer::claimTranToClaimForAPI).filter(Objects::nonNull)
            .collect(Collectors.toCollection(ArrayList::new));
      }

      if (!ediParsingResults.payments().isEmpty()) {
        parsingResponse.payments = ediParsingResults.payments();
        // Each payment is prepared for the API in place before it is exposed.
        parsingResponse.payments.forEach(Payment::prepForApi);
      }

      // Track junk/unknown segments as needed
      if (ediParsingResults.curTransaction() == null
          || !ediParsingResults.curTransaction().transactionType().isClaimOrPayment()) {
        parsingResponse.segments = jsonConverter.convert(ediParsingResults.segs());
      }
    }
    parsingResponse.ediTransactions = ediParsingResults.ediTransactions();
    // tranCount is set to the number of transactions read in this chunk.
    parsingResponse.tranCount = ediParsingResults.ediTransactions().size();
    // Runs after claims, payments and tranCount are set, so counts holds this chunk's totals, with
    // claimCount counting only transactions that had a claim.
    parsingResponse.counts = parsingResponse.getCounts();
    return parsingResponse;
  }

  @JsonIgnore
  private final EdiGen ediGen = new EdiGen();

  /**
   * Reads ediTransactions as it stands when called, so after several add calls it covers every
   * merged transaction.
   */
  public void genAckEdi() {
    ackEdi = ediGen.gen999(ediTransactions);
  }

  private List<Claim> claims;
  private List<Payment> payments;
  private ArrayNode segments;
  private String ackEdi;
  @JsonIgnore
  private int tranCount;

  private List<ParsingError> parsingProblems;

  /**
   * Accumulated by add and untouched by clear, unlike the lists and tranCount.
   */
  @JsonIgnore
  private Counts counts = new Counts();

  @JsonIgnore
  private List<EdiTransaction> ediTransactions;

  /**
   * Lists are created lazily and the other container's elements are appended, not duplicated.
   * Counts are summed through withCounts rather than recomputed from the merged lists.
   */
  public void add(ClaimPaymentContainer anotherHolder) {
    if (anotherHolder.claims != null) {
      if (claims == null) {
        claims = new ArrayList<>();
      }
      claims.addAll(anotherHolder.claims);
    }
    if (anotherHolder.payments != null) {
      if (payments == null) {
        payments = new ArrayList<>();
      }
      payments.addAll(anotherHolder.payments);
    }
    if (anotherHolder.segments != null) {
      if (segments == null) {
        segments = JsonNodeFactory.instance.arrayNode();
      }
      segments.addAll(anotherHolder.segments);
    }
    if (anotherHolder.ediTransactions != null) {
      if (ediTransactions == null) {
        ediTransactions = new ArrayList<>();
      }
      ediTransactions.addAll(anotherHolder.ediTransactions);
    }
    tranCount += anotherHolder.tranCount;
    counts = counts.withCounts(anotherHolder.counts);
  }

  /**
   * Counts segment entries too, unlike getCounts.
   */
  public int totalSize() {
    return (claims != null ? claims.size() : 0) + (payments != null ? payments.size() : 0)
        + (segments != null ? segments.size() : 0);
  }

  @JsonIgnore
  public boolean isEmpty() {
    // Looks only at claims, payments and segments; ackEdi and ediTransactions do not matter.
    return (claims == null || claims.isEmpty()) && (payments == null || payments.isEmpty()) && (segments == null || segments.isEmpty());
  }

  /**
   * Leaves counts, ackEdi and parsingProblems as they are; use clearWithCounts to reset the totals
   * as well.
   */
  public void clear() {
    claims = null;
    payments = null;
    segments = null;
    ediTransactions = null;
    tranCount = 0;
  }

  public void clearWithCounts() {
    clear();
    clearCounts();
  }

  /**
   * Returns null for a transaction with no claim, otherwise mutates that claim through prepForApi
   * and returns it.
   */
  public static Claim claimTranToClaimForAPI(ClaimTransaction claimTransaction) {
    var claim = claimTransaction.claim();
    if (claim == null) {
      return null;
    }
    claim.prepForApi();
    return claim;
  }

  @JsonIgnore
  public Counts getCounts() {
    // Built from the current lists and tranCount, so after clear it gives tranCount 0, whereas the
    // counts field keeps the running total.
    return new Counts(tranCount, claims != null ? claims.size() : 0, payments != null ? payments.size() : 0);
  }

  /**
   * This prevents mixed transactions.  A transaction is an 835 or an 837, its ok to combine several.
   */
  @JsonIgnore
  public TransactionType getClaimOrPaymentTransactionType() {
    // Both kinds together throw; with payments only the type is PAYMENT, and with claims only it
    // is taken from the first claim alone.
    if (containsClaims() && containsPayments()) {
      throw new IllegalTransactionException("The input cannot contain both 837 and 835 transactions");
    }
    if (containsPayments()) {
      return TransactionType.PAYMENT;
    }
    if (containsClaims()) {
      return claims.get(0).transactionType();
    }
    throw new IllegalTransactionException("The input must contain only 837 or 835 transactions");
  }

  public boolean containsClaims() {
    return claims != null && !claims.isEmpty();
  }

  public boolean containsPayments() {
    return payments != null && !payments.isEmpty();
  }

  @JsonIgnore
  public List<? extends ClaimOrPayment> getClaimsOrPayments() {
    // Claims win when both lists are present; unlike getClaimOrPaymentTransactionType this does
    // not throw for a mix.
    if (containsClaims()) {
      return claims;
    }
    if (containsPayments()) {
      return payments;
    }
    throw new IllegalTransactionException("Did not parse any claims or payments");
  }

  public void clearCounts() {
    counts = new Counts();
  }

  public List<Claim> claims() {
    return claims;
  }

  public List<Payment> payments() {
    return payments;
  }

  public ArrayNode segments() {
    return segments;
  }

  public String ackEdi() {
    return ackEdi;
  }

  public int tranCount() {
    return tranCount;
  }

  public List<ParsingError> parsingProblems() {
    return parsingProblems;
  }

  public Counts counts() {
    return counts;
  }

  public List<EdiTransaction> ediTransactions() {
    return ediTransactions;
  }

  public EdiGen ediGen() {
    return ediGen;
  }
}
