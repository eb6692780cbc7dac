// Stand-in for Media3's Composition (media3-transformer is not served): what an export was made
// from, handed back to Transformer.Listener.
package androidx.media3.transformer;

public final class Composition {

    public final EditedMediaItem editedMediaItem;

    Composition(EditedMediaItem editedMediaItem) {
        this.editedMediaItem = editedMediaItem;
    }
}
