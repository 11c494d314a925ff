/*
 * Wraps either a local File or an Azure BlobItem together with the FileSource it came from; each
 * constructor sets one of the two and leaves the other null. name and openInputStream check the
 * file first and fall back to the blob, which AzureStorageClient opens using the source's
 * settings.
 */
package hdi.edi.fileinfo;

import com.azure.storage.blob.models.BlobItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * A local file or a blob of the source it was found in.
 */
public class FileInfo {

    private final FileSource fileSource;
    private final File file;
    private final BlobItem blobItem;

    public FileInfo(FileSource fileSource, File file) {
        this.fileSource = fileSource;
        this.file = file;
        this.blobItem = null;
    }

    public FileInfo(FileSource fileSource, BlobItem blobItem) {
        this.fileSource = fileSource;
        this.file = null;
        this.blobItem = blobItem;
    }

    public String name() {
        return file != null ? file.getName() : blobItem.getName();
    }

    /**
     * The caller closes the stream.
     */
    @SneakyThrows
    public InputStream openInputStream() {
        return file != null ? new FileInputStream(file) : new AzureStorageClient().openStream(fileSource, this);
    }
}
