/*
 * Tests FileCollector over a local folder tree and over a blob container on a local Azurite
 * emulator, along with AzureStorageClient's upload, list, metadata and delete calls. write puts
 * "content of " plus the name into the JUnit temp folder, and FileUtils creates any parent folders
 * a name like sub/b.835 needs. names drains findNextFile until it returns null and sorts the
 * result, so assertions don't depend on listing order. The blob test adds a nanoTime suffix to the
 * container name so runs don't collide, and signs a one-hour container SAS that the FileSource
 * uses as its access token.
 */
package hdi.edi.fileinfo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.AccessTier;
import com.azure.storage.blob.sas.BlobContainerSasPermission;
import com.azure.storage.blob.sas.BlobServiceSasSignatureValues;
import com.azure.storage.common.StorageSharedKeyCredential;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCollectorTest {

    /** Azurite's public development account, started by test.sh on this machine. */
    static final String AZURITE_URL = "http://127.0.0.1:10000/devstoreaccount1";
    static final String AZURITE_KEY =
            "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";

    @TempDir
    Path tmp;

    File write(String name) throws Exception {
        File file = tmp.resolve(name).toFile();
        FileUtils.writeStringToFile(file, "content of " + name, "UTF-8");
        return file;
    }

    static List<String> names(FileCollector collector) {
        List<String> names = new ArrayList<>();
        for (FileInfo info = collector.findNextFile(); info != null; info = collector.findNextFile()) {
            names.add(info.name());
        }
        return names.stream().sorted().toList();
    }

    @Test
    void findsTheMatchingFilesOfAFolderTree() throws Exception {
        write("a.837");
        write("sub/b.835");
        write("sub/c.txt");
        write(".hidden.837");
        // With recursion on, c.txt fails both patterns and .hidden.837 is left out even though it
        // matches *.837, so only a.837 and b.835 remain.
        FileSource source = new FileSource().type(FileSourceType.FILE_SYSTEM_DIR).dir(tmp.toString())
                .includePatterns("*.837, *.835").isRecursive(true);
        assertEquals(List.of("a.837", "b.835"), names(new FileCollector(source)));
        assertEquals(2, new FileCollector(source).readFileInfos().size());
        // findRequiredSingleFile throws when two files match and when none match; it returns a
        // file only when exactly one matches.
        assertThrows(IllegalArgumentException.class, () -> new FileCollector(source).findRequiredSingleFile());
        source.includePatterns("*.xyz");
        assertThrows(IllegalArgumentException.class, () -> new FileCollector(source).findRequiredSingleFile());
        source.includePatterns("*.835");
        assertEquals("b.835", new FileCollector(source).findRequiredSingleFile().name());
        // No dir is set here, yet the given FileInfo is still returned, so an explicit fileInfos
        // list is used without scanning a folder.
        FileSource listed = new FileSource().type(FileSourceType.FILE_SYSTEM_DIR).files(List.of())
                .fileInfos(List.of(new FileInfo(null, tmp.resolve("a.837").toFile())));
        assertEquals(List.of("a.837"), names(new FileCollector(listed)));
    }

    @Test
    void readsAndArchivesBlobsOfAContainer() throws Exception {
        BlobContainerClient container = new BlobServiceClientBuilder().endpoint(AZURITE_URL)
                .credential(new StorageSharedKeyCredential("devstoreaccount1", AZURITE_KEY)).buildClient()
                .getBlobContainerClient("edi-" + System.nanoTime());
        container.create();
        String sas = container.generateSas(new BlobServiceSasSignatureValues(OffsetDateTime.now().plusHours(1),
                BlobContainerSasPermission.parse("racwdl")));
        FileSource source = new FileSource().alias("blobs").type(FileSourceType.AZURE_BLOB).url(AZURITE_URL)
                .containerName(container.getBlobContainerName()).accessToken(sas);
        AzureStorageClient client = new AzureStorageClient();
        client.uploadForArchiving(source, new FileInfo(null, write("a.837")));
        client.uploadForArchiving(source, new FileInfo(null, write("b.835")));
        // Uploading for archiving leaves the blob in the cool access tier.
        assertEquals(AccessTier.COOL, container.getBlobClient("a.837").getProperties().getAccessTier());

        // Listing with null returns both blobs.
        assertEquals(2, client.list(source, null).size());
        assertEquals(2, new FileCollector(source).readFileInfos().size());
        source.includePatterns("*.835");
        FileCollector collector = new FileCollector(source);
        FileInfo found = collector.findNextFile();
        assertEquals("b.835", found.name());
        // After the only match, the collector reports the end with null.
        assertNull(collector.findNextFile());
        // The blob's bytes must equal the local file it was uploaded from.
        try (InputStream in = found.openInputStream()) {
            assertArrayEquals(Files.readAllBytes(tmp.resolve("b.835")), in.readAllBytes());
        }
        client.setMetadata(source, found, Map.of("status", "done"));
        assertEquals("done", container.getBlobClient("b.835").getProperties().getMetadata().get("status"));
        client.delete(source, found);
        assertFalse(container.getBlobClient("b.835").exists());
    }
}
