/*
 * Streams X12 segments out of one file, or out of the files of a directory sorted by name, and
 * builds claims from claim transactions and payments from 835 transactions. parse pulls segments
 * through nextSeg, which opens each file by reading its fixed-length ISA to learn the separators
 * and tags every segment with a loop id. It then hands the segment to handle, which tracks the
 * envelope and dispatches to the claim or payment handler. Parties, the open claim or claim
 * payment and the loop live in fields, so a chunk can end in the middle of a transaction and the
 * next parse call goes on from there. close releases the open reader.
 */
package hdi.edi.parser;

import hdi.edi.EdiTransaction;
import hdi.edi.codecollector.CodeEntityResolver;
import hdi.edi.edient.Amount;
import hdi.edi.edient.DateTimePeriod;
import hdi.edi.edient.EdiEntity;
import hdi.edi.edient.Note;
import hdi.edi.edient.Quantity;
import hdi.edi.edient.Reference;
import hdi.edi.fileinfo.FileInfo;
import hdi.edi.legacyparser.SegmentType;
import hdi.edi.legacyparser.TransactionType;
import hdi.edi.objmapper.EdiObjectMapper;
import hdi.model.MedicalCode;
import hdi.model.Party;
import hdi.model.claim.Claim;
import hdi.model.claim.ClaimTransaction;
import hdi.model.claim.ServiceLine;
import hdi.model.payment.ClaimPayment;
import hdi.model.payment.Payment;
import hdi.model.payment.ServicePayment;
import hdi.model.payment.TransactionHandlingCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reads an X12 file, or the files of a directory one after another, in chunks: each call of parse
 * goes on from where the last one stopped. 837 claims and 835 payments are built as their
 * segments are read; the context (parties, header, open claim) carries over between chunks.
 */
public class EdiParser implements AutoCloseable {

    /**
     * The ISA is fixed width: ISA16, the component separator, at index 104, then the segment
     * terminator at index 105.
     */
    private static final int ISA_LENGTH = 106;

    private final File file;
    private boolean isSplitMode;
    /**
     * When null, codes are built without entities.
     */
    private CodeEntityResolver codeResolver;

    /**
     * Null until the first parse call fills it; files are then polled from its head one at a time.
     */
    private Deque<File> pendingFiles;
    /**
     * Null between files, which tells nextSeg to open the next pending one.
     */
    private Reader reader;
    /**
     * The separators are taken from each file's own ISA, so files in one directory may use
     * different ones.
     */
    private char elementSeparator;
    private char componentSeparator;
    private char segmentTerminator;
    /**
     * The id set by the last segment that opens a loop; every other segment inherits it, across
     * chunk and file boundaries too.
     */
    private String loop;

    /**
     * The latest envelope segments; each ST is paired with them in a new EdiTransaction.
     */
    private EdiSeg isa;
    private EdiSeg gs;
    private EdiTransaction curTransaction;

    /**
     * Parties from the hierarchical levels above a claim, copied into each claim at CLM; cleared
     * at ST and at the HL level that owns them.
     */
    private Party billingProvider;
    private Party subscriber;
    private Party patient;
    private Party payer;
    /** Set from CLM to the next HL: NM1 segments there belong to the claim's own loops. */
    private boolean isInClaim;
    /**
     * The claim being built; only closeClaim adds it to the results.
     */
    private Claim claim;
    /**
     * Once set, DTP, AMT, REF, NTE and QTY go to this line instead of to the claim.
     */
    private ServiceLine serviceLine;

    /** The 835 header; in normal mode it also collects the claim payments. */
    private Payment payment;
    /**
     * The claim payment being built and its latest service, the target of DTM, AMT, REF and QTY.
     */
    private ClaimPayment claimPayment;
    private ServicePayment servicePayment;

    public EdiParser(File file) {
        this.file = file;
    }

    /**
     * Built from the constructor's path, which may be a directory, with no FileSource.
     */
    public FileInfo fileInfo() {
        return new FileInfo(null, file);
    }

    public EdiParser isSplitMode(boolean isSplitMode) {
        this.isSplitMode = isSplitMode;
        return this;
    }

    public EdiParser codeResolver(CodeEntityResolver codeResolver) {
        this.codeResolver = codeResolver;
        return this;
    }

    /**
     * Reads until chunkSize transactions (SE) were read, or in split mode chunkSize claims or
     * payments were closed, or the input ends.
     */
    @SneakyThrows
    public EdiParsingResults parse(int chunkSize) {
        // Filled on the first call only: plain files whose names do not start with a dot, sorted
        // by name so a.edi is read before b.edi; sub-directories are not read.
        if (pendingFiles == null) {
            pendingFiles = new ArrayDeque<>();
            if (file.isDirectory()) {
                File[] files = file.listFiles(f -> f.isFile() && !f.getName().startsWith("."));
                Arrays.stream(files).sorted(Comparator.comparing(File::getName)).forEach(pendingFiles::add);
            } else {
                pendingFiles.add(file);
            }
        }
        EdiParsingResults results = new EdiParsingResults();
        int count = 0;
        // Stops at chunkSize or at the end of the input; a chunkSize of zero or less returns empty
        // results that are not marked done.
        while (count < chunkSize && !results.isDone()) {
            EdiSeg seg = nextSeg();
            if (seg == null) {
                results.isDone(true);
            } else {
                results.segs().add(seg);
                handle(seg, results);
                // The count is recomputed from the results, and each segment closes at most one
                // claim or payment, so the chunk ends right after the segment that closes the
                // chunkSize-th one, possibly in the middle of a transaction.
                if (isSplitMode) {
                    count = results.claimTransactions().size() + results.payments().size();
                } else if (seg.type() == SegmentType.SE) {
                    count++;
                }
            }
        }
        // Hands over the transaction in progress when the chunk ends; it is null only before the
        // first ST.
        return results.curTransaction(curTransaction);
    }

    /**
     * Reads up to the current file's segment terminator. Line breaks are dropped only before a
     * segment's first character, so a terminator followed by a newline still works, while a
     * newline inside a segment is kept.
     */
    private EdiSeg nextSeg() throws IOException {
        while (reader != null || !pendingFiles.isEmpty()) {
            if (reader == null) {
                // Opening a file returns its ISA right away as a segment.
                return openNextFile();
            }
            StringBuilder raw = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1 && c != segmentTerminator) {
                if (!raw.isEmpty() || (c != '\r' && c != '\n')) {
                    raw.append((char) c);
                }
            }
            // Empty text, from a trailing newline or two terminators in a row, yields no segment,
            // so the loop reads on.
            if (!raw.isEmpty()) {
                return toSeg(raw.toString());
            }
            // At end of file the reader is closed and nulled, so the next pass opens the next
            // pending file.
            if (c == -1) {
                reader.close();
                reader = null;
            }
        }
        // Reached only when no reader is open and no file is pending: the input is exhausted.
        return null;
    }

    /**
     * Reads the fixed-length ISA, which gives the separators of the file.
     */
    private EdiSeg openNextFile() throws IOException {
        File curFile = pendingFiles.poll();
        reader = new BufferedReader(new FileReader(curFile, StandardCharsets.UTF_8));
        char[] isaChars = new char[ISA_LENGTH];
        // IOUtils.read keeps reading until the array is full or the stream ends, so a smaller
        // count means the file is shorter than an ISA.
        if (IOUtils.read(reader, isaChars) < ISA_LENGTH || !new String(isaChars, 0, 3).equals("ISA")) {
            throw new IllegalArgumentException(
                    String.format("File %s is not an X12 file: it does not start with an ISA segment", curFile.getPath()));
        }
        // The element separator is the character right after ISA, the component separator is ISA16
        // and the terminator follows it; ISA*00*...*:~ gives *, : and ~.
        elementSeparator = isaChars[3];
        componentSeparator = isaChars[104];
        segmentTerminator = isaChars[105];
        // The terminator is cut off, and the other 105 characters are split like any other
        // segment.
        return toSeg(new String(isaChars, 0, ISA_LENGTH - 1));
    }

    private EdiSeg toSeg(String raw) {
        // Empty elements are kept, so positions do not shift: NM1*85**X gives the elements 85,
        // empty, X.
        String[] parts = StringUtils.splitPreserveAllTokens(raw, elementSeparator);
        List<String> elements = Arrays.asList(parts).subList(1, parts.length);
        String first = elements.isEmpty() ? "" : elements.get(0);
        // The loop is updated before the segment is built, so the segment that opens a loop
        // carries the new id. HL maps by its level code HL03 and N1 by its entity code, and an
        // unknown code keeps the current loop. LX is 2000 inside an 835 and 2400 otherwise.
        loop = switch (parts[0]) {
            case "HL" -> Map.of("20", "2000A", "22", "2000B", "23", "2000C")
                    .getOrDefault(elements.size() > 2 ? elements.get(2) : "", loop);
            case "CLM" -> "2300";
            case "LX" -> isPayment() ? "2000" : "2400";
            case "N1" -> Map.of("PR", "1000A", "PE", "1000B").getOrDefault(first, loop);
            case "CLP" -> "2100";
            case "SVC" -> "2110";
            default -> loop;
        };
        return new EdiSeg(parts[0], elements, componentSeparator, loop);
    }

    private boolean isPayment() {
        return curTransaction != null && curTransaction.transactionType() == TransactionType.PAYMENT;
    }

    private void handle(EdiSeg seg, EdiParsingResults results) {
        switch (seg.typeAsString()) {
            case "ISA" -> isa = seg;
            case "GS" -> gs = seg;
            case "ST" -> {
                curTransaction = new EdiTransaction(TransactionType.fromST(seg), isa, gs, seg);
                results.ediTransactions().add(curTransaction);
                // A new transaction starts with no parties, claim context or payment header from
                // the one before.
                billingProvider = subscriber = patient = payer = null;
                isInClaim = false;
                payment = null;
            }
            default -> {
                // Segments before any ST, or of a transaction that is neither a claim nor a
                // payment, stay in segs but build nothing.
                if (curTransaction != null && curTransaction.transactionType().isClaim()) {
                    handleClaimSeg(seg, results);
                } else if (isPayment()) {
                    handlePaymentSeg(seg, results);
                }
            }
        }
    }

    private void handleClaimSeg(EdiSeg seg, EdiParsingResults results) {
        switch (seg.typeAsString()) {
            case "HL" -> {
                // An HL ends any open claim, then clears the parties of its level and below: 20
                // clears the billing provider, 22 the subscriber, patient and payer, and 23 only
                // the patient.
                closeClaim(results);
                isInClaim = false;
                switch (StringUtils.defaultString(seg.getRawElt(3))) {
                    case "20" -> billingProvider = null;
                    case "22" -> subscriber = patient = payer = null;
                    case "23" -> patient = null;
                    default -> { }
                }
            }
            case "NM1" -> {
                // Inside a claim, NM1 names claim-level parties that are not stored, so they do
                // not overwrite the hierarchy's parties.
                if (!isInClaim) {
                    switch (StringUtils.defaultString(seg.getRawElt(1))) {
                        case "85" -> billingProvider = Party.fromNm1(seg);
                        case "IL" -> subscriber = Party.fromNm1(seg);
                        case "QC" -> patient = Party.fromNm1(seg);
                        case "PR" -> payer = Party.fromNm1(seg);
                        default -> { }
                    }
                }
            }
            case "CLM" -> {
                // A new CLM closes the previous claim, so several claims in a row under one
                // patient are each emitted.
                closeClaim(results);
                isInClaim = true;
                // The parties are copied as they stand at the CLM.
                claim = new Claim().transactionType(curTransaction.transactionType()).billingProvider(billingProvider)
                        .subscriber(subscriber).patient(patient).payer(payer).populateFromClm(seg);
            }
            case "HI" -> {
                // Reads composites from position 1 up to the first absent one; a composite with an
                // empty code is skipped, so three composites with an empty second code give two
                // diagnoses.
                for (int pos = 1; claim != null && seg.getRawElt(pos) != null; pos++) {
                    MedicalCode diagnosis = medicalCode(seg, pos);
                    if (diagnosis != null) {
                        claim.diagnoses().add(diagnosis);
                    }
                }
            }
            case "LX" -> {
                if (claim != null) {
                    // LX01 parsed by Integer.valueOf, which throws on non-numeric text.
                    serviceLine = new ServiceLine().lineNumber(value(seg, 1, Integer.class));
                    claim.serviceLines().add(serviceLine);
                }
            }
            case "SV1", "SV2", "SV3" -> {
                if (serviceLine != null) {
                    // SV2 starts with a revenue code, so its procedure, charge and units sit one
                    // position further on (SV202, SV203, SV205 against SV101, SV102, SV104); units
                    // are not read from SV3.
                    int shift = seg.type() == SegmentType.SV2 ? 1 : 0;
                    serviceLine.procedure(medicalCode(seg, 1 + shift)).chargeAmount(value(seg, 2 + shift, BigDecimal.class));
                    if (seg.type() != SegmentType.SV3) {
                        serviceLine.units(value(seg, 4 + shift, BigDecimal.class));
                    }
                }
            }
            // They attach to the latest service line once there is one, otherwise to the claim;
            // with neither open they are dropped.
            case "DTP", "AMT", "REF", "NTE", "QTY" -> {
                if (serviceLine != null) {
                    addEntity(seg, results, serviceLine.dates(), serviceLine.amounts(), serviceLine.references(),
                              serviceLine.notes(), serviceLine.quantities());
                } else if (claim != null) {
                    addEntity(seg, results, claim.dates(), claim.amounts(), claim.references(), claim.notes(),
                              claim.quantities());
                }
            }
            // SE emits the transaction's last claim.
            case "SE" -> closeClaim(results);
            default -> { }
        }
    }

    /**
     * With no open claim, it only clears the fields.
     */
    private void closeClaim(EdiParsingResults results) {
        if (claim != null) {
            results.claimTransactions().add(new ClaimTransaction(curTransaction, claim));
        }
        claim = null;
        serviceLine = null;
    }

    private void handlePaymentSeg(EdiSeg seg, EdiParsingResults results) {
        switch (seg.typeAsString()) {
            // BPR starts a new header from BPR01, BPR02 and BPR16; the date takes the first 8
            // characters of its element.
            case "BPR" -> payment = new Payment()
                    .transactionHandlingCode(TransactionHandlingCode.fromEdi(seg.getRawElt(1)))
                    .totalPaymentAmount(value(seg, 2, BigDecimal.class)).paymentDate(value(seg, 16, LocalDate.class));
            case "TRN" -> {
                if (payment != null) {
                    payment.checkNumber(seg.getRawElt(2));
                }
            }
            case "N1" -> {
                // N102 becomes the name and N104 the id; the party is dropped when there is no
                // header yet or the qualifier is neither PR nor PE.
                Party party = new Party().name(seg.getRawElt(2)).id(seg.getRawElt(4));
                if (payment != null && "PR".equals(seg.getRawElt(1))) {
                    payment.payer(party);
                } else if (payment != null && "PE".equals(seg.getRawElt(1))) {
                    payment.payee(party);
                }
            }
            case "CLP" -> {
                // The previous claim payment is closed first; in normal mode the new one joins the
                // header's list at once and is filled in place afterwards.
                closeClaimPayment(results);
                claimPayment = new ClaimPayment().populateFromClp(seg);
                if (!isSplitMode && payment != null) {
                    payment.claims().add(claimPayment);
                }
            }
            case "NM1" -> {
                // Only the patient NM1 is kept from a claim payment's names.
                if (claimPayment != null && "QC".equals(seg.getRawElt(1))) {
                    claimPayment.patient(Party.fromNm1(seg));
                }
            }
            case "SVC" -> {
                if (claimPayment != null) {
                    servicePayment = new ServicePayment().populateFromSvc(seg).procedure(medicalCode(seg, 1));
                    claimPayment.services().add(servicePayment);
                }
            }
            // The notes list is null because NTE is not handled for payments.
            case "DTM", "AMT", "REF", "QTY" -> {
                if (servicePayment != null) {
                    addEntity(seg, results, servicePayment.dates(), servicePayment.amounts(),
                              servicePayment.references(), null, servicePayment.quantities());
                } else if (claimPayment != null) {
                    addEntity(seg, results, claimPayment.dates(), claimPayment.amounts(), claimPayment.references(),
                              null, claimPayment.quantities());
                }
            }
            // In normal mode the header with all its claim payments becomes one payment; in split
            // mode each claim payment was already emitted, and the header is dropped.
            case "SE" -> {
                closeClaimPayment(results);
                if (!isSplitMode && payment != null) {
                    results.payments().add(payment);
                }
                payment = null;
            }
            default -> { }
        }
    }

    /**
     * In split mode a closed claim payment becomes a payment of its own, with the header's values.
     */
    private void closeClaimPayment(EdiParsingResults results) {
        // A claim payment is emitted only with a header, so in split mode a CLP read before any
        // BPR produces nothing.
        if (isSplitMode && claimPayment != null && payment != null) {
            results.payments().add(payment.forClaimPayment(claimPayment));
        }
        claimPayment = null;
        servicePayment = null;
    }

    private void addEntity(EdiSeg seg, EdiParsingResults results, Map<String, DateTimePeriod> dates,
                           List<Amount> amounts, List<Reference> references, List<Note> notes,
                           List<Quantity> quantities) {
        switch (seg.typeAsString()) {
            // Dates are keyed by their qualifier, element 1, so a second date with the same
            // qualifier replaces the first.
            case "DTP", "DTM" -> dates.put(seg.getRawElt(1), populate(new DateTimePeriod(), seg, results));
            case "AMT" -> amounts.add(populate(new Amount(), seg, results));
            case "REF" -> references.add(populate(new Reference(), seg, results));
            case "NTE" -> notes.add(populate(new Note(), seg, results));
            case "QTY" -> quantities.add(populate(new Quantity(), seg, results));
            default -> { }
        }
    }

    /**
     * Returns the filled entity, so it can be added in one expression.
     */
    private static <T extends EdiEntity> T populate(T entity, EdiSeg seg, EdiParsingResults results) {
        entity.populateFromSegInitial(seg, results);
        return entity;
    }

    /**
     * A code from a composite element (qualifier, code), with its entity when a resolver is set.
     */
    private MedicalCode medicalCode(EdiSeg seg, int pos) {
        // Component 1 is the qualifier and component 2 the code: HC:A1 gives qualifier HC and code
        // A1.
        String code = seg.component(pos, 2);
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        String qualifier = seg.component(pos, 1);
        return new MedicalCode().qualifierCode(qualifier).code(code)
                .codeEntity(codeResolver == null ? null : codeResolver.resolve(qualifier, code));
    }

    private static <V> V value(EdiSeg seg, int pos, Class<V> type) {
        Elt elt = seg.elt(pos);
        // Null when the element is absent; otherwise EdiObjectMapper.convert parses the element
        // text into the requested type.
        return elt == null ? null : type.cast(EdiObjectMapper.convert(elt, type));
    }

    @Override
    public void close() {
        // closeQuietly ignores a null reader and swallows close errors, so close also works after
        // the input is exhausted.
        IOUtils.closeQuietly(reader);
    }
}
