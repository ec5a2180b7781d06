package sydalia.order;

/**
 * Implemented by panels that can supply a title.
 */
public interface Titled {
    /**
     * Implementations may return null, as CategoryPanel does.
     */
    String getTitle ();

}
