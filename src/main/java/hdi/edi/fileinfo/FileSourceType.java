/*
 * The kinds of FileSource: a local directory or an Azure Blob container.
 */
package hdi.edi.fileinfo;

public enum FileSourceType {
    FILE_SYSTEM_DIR, AZURE_BLOB;
}
