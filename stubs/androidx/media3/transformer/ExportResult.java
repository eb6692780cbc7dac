// Stand-in for Media3's ExportResult (media3-transformer is not served): what an export produced.
package androidx.media3.transformer;

public final class ExportResult {

    public final long durationMs;
    public final long fileSizeBytes;

    ExportResult(long durationMs, long fileSizeBytes) {
        this.durationMs = durationMs;
        this.fileSizeBytes = fileSizeBytes;
    }
}
