/*
 * Wraps Azure Blob Storage access for a FileSource. Every operation builds a fresh container
 * client from the source's endpoint, its optional container name and its optional SAS token. It
 * then acts either on the container listing or on a single blob named by FileInfo.name(). The
 * class lists blobs as FileInfo objects, opens read streams, sets metadata, copies files into an
 * archive container and deletes blobs.
 */
package hdi.edi.fileinfo;

import com.azure.core.http.rest.PagedIterable;
import com.azure.core.util.BinaryData;
import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobContainerClientBuilder;
import com.azure.storage.blob.models.AccessTier;
import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.ListBlobsOptions;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureStorageClient  {

    private final static Logger log = LoggerFactory.getLogger(AzureStorageClient.class);


    public AzureStorageClient() {

    }

    /**
     * Drains every page of the listing into memory, so a large container produces one large list;
     * include patterns are not applied here.
     */
    public List<FileInfo> list(FileSource fileSource, String prefix)  {
        PagedIterable<BlobItem> blobItems = initiateReading(fileSource, prefix);
        List<FileInfo> fileInfos = new ArrayList<>();

        for (BlobItem blobItem : blobItems) {
            fileInfos.add(new FileInfo(fileSource, blobItem));
        }
        return fileInfos;
    }

    /** @param prefix Optional prefix of file name to filter by */
    public PagedIterable<BlobItem> initiateReading(FileSource fileSource, String prefix) {

        var options = new ListBlobsOptions();

        // A null or blank prefix lists the whole container.
        if (StringUtils.isNotBlank(prefix)) {
            options.setPrefix(prefix);
        }

        log.info("Looking for files in {} with prefix {} and include pattern {}",
                fileSource.url(), prefix, fileSource.includePatterns());
        // Passing null as the timeout lets the listing wait without a limit, and the returned
        // iterable fetches pages lazily as it is iterated.
        return createBlobContainerClient(fileSource).listBlobs(options, null);
    }

    /**
     * Opening needs no prior listing; the caller owns the returned stream and must close it.
     */
    public  InputStream openStream(FileSource fileSource, FileInfo fileInfo) {
        BlobClient blobClient = createBlobClient(fileSource, fileInfo.name());
        return blobClient.openInputStream();
    }

    public void setMetadata(FileSource fileSource, FileInfo fileInfo, Map<String, String> metadata) {
        BlobClient blobClient = createBlobClient(fileSource, fileInfo.name());
        // Azure replaces all existing metadata on the blob with this map, so callers must pass
        // every key they want to keep.
        blobClient.setMetadata(metadata);
    }

    private  BlobClient createBlobClient(FileSource fileSource, String name) {
        return createBlobContainerClient(fileSource).getBlobClient(name);
    }

    private BlobContainerClient createBlobContainerClient(FileSource fileSource) {
        BlobContainerClientBuilder containerClientBuilder = new BlobContainerClientBuilder().endpoint(fileSource.url());

        if(fileSource.containerName() != null) {
            containerClientBuilder.containerName(fileSource.containerName());
        }

        if (fileSource.accessToken() != null) {
            containerClientBuilder.sasToken(fileSource.accessToken());
        }

        return containerClientBuilder.buildClient();
    }

    /**
     * Here fileSource is the destination: the blob of the same name is overwritten with content
     * read from fileInfo's own source, then moved to the cool access tier, and its URL is
     * returned.
     */
    public String uploadForArchiving(FileSource fileSource, FileInfo fileInfo) {
        log.info("Uploading file {} to {}/{}", fileInfo.name(),
                fileSource.url(), fileSource.containerName());
        BlobClient blobClient = createBlobClient(fileSource, fileInfo.name());
        String url = blobClient.getBlobUrl();
        var sourceInputStream = fileInfo.openInputStream();
        try {
            var binaryData = BinaryData.fromStream(sourceInputStream);
            blobClient.upload(binaryData, true);
            blobClient.setAccessTier(AccessTier.COOL);
        } finally {
            // Closes the source stream even when the upload or the tier change throws; the
            // exception still propagates.
            IOUtils.closeQuietly(sourceInputStream);
        }
        return url;
    }

    public void delete(FileSource fileSource, FileInfo fileInfo) {
        BlobClient blobClient = createBlobContainerClient(fileSource).getBlobClient(fileInfo.name());
        log.info("Deleting blob {} ... ", blobClient.getBlobUrl());
        blobClient.delete();
    }
}
