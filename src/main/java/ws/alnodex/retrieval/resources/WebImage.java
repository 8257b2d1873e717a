package ws.alnodex.retrieval.resources;

/**
 * An image on the web: the image file, its thumbnail, its width and height in pixels and its size in
 * bytes (-1 when unknown).
 */
public class WebImage extends WebContent {

    private final String imageUrl;
    private final String thumbnailUrl;
    private final int width;
    private final int height;
    private final int size;

    /**
     * @param content The common fields (the URL is the image's page).
     * @param imageUrl The URL of the image file.
     * @param thumbnailUrl The URL of its thumbnail.
     * @param width The width in pixels, -1 when unknown.
     * @param height The height in pixels, -1 when unknown.
     * @param size The size in bytes, -1 when unknown.
     */
    public WebImage(WebContent content, String imageUrl, String thumbnailUrl, int width, int height, int size) {
        super(content);
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSize() {
        return size;
    }

}
