package hdi.edi.fileinfo;

import java.io.File;
import java.util.Collection;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Where files are read from: explicit files or file infos, a local directory (dir, isRecursive,
 * includePatterns), or an Azure Blob container (url, containerName, accessToken as a SAS, prefix,
 * includePatterns).
 */
@Data
@Accessors(chain = true, fluent = true)
public class FileSource {

    private String alias;
    private FileSourceType type;
    private String dir;
    private boolean isRecursive;
    private String includePatterns;
    private String prefix;
    private String url;
    private String containerName;
    private String accessToken;
    private Collection<File> files;
    private Collection<FileInfo> fileInfos;
}
