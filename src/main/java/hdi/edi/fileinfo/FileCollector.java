/*
 * Enumerates the input files of a FileSource, either one at a time through findNextFile or all at
 * once through readFileInfos. Local directories are scanned with case-insensitive wildcard
 * patterns. Azure blobs are listed by prefix through AzureStorageClient and, in findNextFile,
 * matched against include patterns with GlobUtils. findNextFile keeps its progress in the iterator
 * fields, so one collector makes a single pass over its source.
 */
package hdi.edi.fileinfo;

import com.azure.storage.blob.models.BlobItem;

import hdi.util.GlobUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCollector {
    private static final Logger log = LoggerFactory.getLogger(FileCollector.class);


    private final AzureStorageClient storageClient;

    /**
     * Each iterator stays null until opened; a non-null iterator is how findNextFile knows that
     * source was already started.
     */
    private Iterator<BlobItem> azureBlobItemIterator;
    private Iterator<File> fileIterator;
    private Iterator<FileInfo> fileInfoIterator;

    private FileSource fileSource;

    /**
     * Leaves fileSource null, so on such an instance only readFileInfos(FileSource) and scanFiles
     * can be used.
     */
    public FileCollector() {
        storageClient = new AzureStorageClient();
    }

    public FileCollector(FileSource fileSource) {
        this();
        this.fileSource = fileSource;
    }

    /**
     * Each iterator is opened lazily and at most once. Explicit files come first, then fileInfos,
     * then the blob listing. A directory scan only runs when neither explicit list was opened.
     * An iterator that opens empty does not end the pass: the next one is opened on. Once
     * everything is exhausted the method returns null on every later call.
     */
    public FileInfo findNextFile() {
        FileInfo fileInfo = null;
        boolean isIteratorOpened = true;

        if (fileSource.files() != null && fileIterator == null) {
            // Copying the list means later changes to the FileSource's list do not affect the
            // pass.
            fileIterator = new ArrayList<>(fileSource.files()).iterator();
        } else if (fileSource.fileInfos() != null && fileInfoIterator == null) {
            fileInfoIterator = new ArrayList<>(fileSource.fileInfos()).iterator();
        } else if (fileSource.type() == FileSourceType.FILE_SYSTEM_DIR
                && fileIterator == null && fileInfoIterator == null) {

            Collection<File> files = scanFiles(fileSource.dir(), fileSource.includePatterns(), fileSource.isRecursive());
            fileIterator = files.iterator();

        } else if (fileSource.type() == FileSourceType.AZURE_BLOB && azureBlobItemIterator == null) {

            var pageIterable = storageClient.initiateReading(fileSource, fileSource.prefix());
            azureBlobItemIterator = pageIterable.stream().iterator();
        } else {
            isIteratorOpened = false;
        }


        // Explicit files are drained before fileInfos, which are drained before blobs, no matter
        // which iterator was opened in this call.
        if (fileIterator != null && fileIterator.hasNext()) {
            fileInfo = new FileInfo(fileSource, fileIterator.next());
        } else if (fileInfoIterator != null && fileInfoIterator.hasNext()) {
            fileInfo = fileInfoIterator.next();
        } else if (azureBlobItemIterator != null && azureBlobItemIterator.hasNext()) {
            fileInfo = advanceAzureBlobIterator();
        }

        // Recursing only after a new iterator was opened bounds the depth: each call opens at most
        // one of the iterators, so a source whose lists are all empty ends after a few calls with
        // null.
        if (fileInfo == null && isIteratorOpened) {
            return findNextFile();
        }
        return fileInfo;
    }

    /**
     * Without patterns it takes the next blob. With patterns it skips blobs that do not match and
     * returns null only after the listing is exhausted, which findNextFile treats as the end.
     */
    private FileInfo advanceAzureBlobIterator() {
        if (!azureBlobItemIterator.hasNext()) {
            return null;
        } else if (StringUtils.isBlank(fileSource.includePatterns())) {
            return new FileInfo(fileSource, azureBlobItemIterator.next());
        } else {

            while (azureBlobItemIterator.hasNext()) {
                BlobItem blobItem = azureBlobItemIterator.next();

                if (GlobUtils.matchesOneOfPatterns(blobItem.getName(), fileSource.includePatterns())) {
                    log.debug("Matched file {}", blobItem.getName());
                    return new FileInfo(fileSource, blobItem);
                }
            }
            return null;
        }
    }

    /**
     * Fails with IllegalArgumentException unless exactly one file is found. The explicit files and
     * fileInfos lists are not consulted, only the directory scan or the blob listing.
     */
    public FileInfo findRequiredSingleFile() {
        List<FileInfo> matchedFileInfos = readFileInfos(fileSource);
        if(matchedFileInfos.isEmpty()) {
            throw new IllegalArgumentException("Didn't find any files matching the file source " + fileSource);
        }
        if(matchedFileInfos.size() > 1) {
            throw new IllegalArgumentException("Found multiple files in the filesource, expected a single file. Filesource: "
                    + fileSource);
        }

        return matchedFileInfos.get(0);
    }

    public List<FileInfo> readFileInfos() {
        return readFileInfos(fileSource);
    }

    /**
     * Other source types return an empty list, and Azure results are filtered by prefix only.
     */
    public List<FileInfo> readFileInfos(FileSource fileSource) {
        List<FileInfo> fileInfos = new ArrayList<>();

        if (fileSource.type() == FileSourceType.AZURE_BLOB) {
            fileInfos = storageClient.list(fileSource, fileSource.prefix());
        } else if (fileSource.type() == FileSourceType.FILE_SYSTEM_DIR) {
            Collection<File> files = scanFiles(fileSource.dir(), fileSource.includePatterns(), fileSource.isRecursive());

            for (File file : files) {
                fileInfos.add(new FileInfo(fileSource, file));
            }
        }

        log.info("Found {} files in source '{}'", fileInfos.size(), fileSource.alias());
        return fileInfos;
    }

    /**
     * @param includePatterns A string of file patterns separated by ',', e.g. *.X12,data*.txt.
     */
    public static Collection<File> scanFiles(String baseDirStr, String includePatterns,
                                             boolean isRecursive) {

        List<String> patterns;

        // A blank pattern string matches every file through "*".
        if (StringUtils.isNotBlank(includePatterns)) {
            patterns = patternsStringToList(includePatterns);
        } else {
            patterns = List.of("*");
        }

        log.debug("Scanning {} for files matching {}, recursive: {}", baseDirStr, patterns, isRecursive);

        WildcardFileFilter filter =
                new WildcardFileFilter.Builder().setIoCase(IOCase.INSENSITIVE).setWildcards(patterns).get();

        File baseDir = new File(baseDirStr);

        // Non-recursive scans use FALSE for directories, so only direct children of baseDir are
        // listed; TRUE descends into every subdirectory.
        IOFileFilter dirFilter = FalseFileFilter.FALSE;

        if (isRecursive) {
            dirFilter = TrueFileFilter.TRUE;
        }

        Collection<File> fileCandidates = FileUtils.listFiles(baseDir, filter, dirFilter);

        // ignore dot files, like ".DS_Store"
        fileCandidates = fileCandidates.stream().filter(f -> !StringUtils.startsWith(f.getName(), "."))
                .collect(Collectors.toList());

        log.debug("Found {} files in {}", fileCandidates.size(), baseDir.getAbsolutePath());
        return fileCandidates;
    }

    /**
     * Splits on commas and strips whitespace around each entry: "*.X12, data*.txt" gives "*.X12"
     * and "data*.txt". The result is unmodifiable.
     */
    private static List<String> patternsStringToList(String patternString) {
        List<String> patternList = List.of(StringUtils.splitByWholeSeparator(patternString, ","));
        return patternList.stream().map(StringUtils::strip).toList();
    }

}
