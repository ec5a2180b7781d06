package sydalia.order;

/**
 * Implemented by the shop's panels, which check their form before the order goes on.
 */
public interface Titled {
    /**
     * Returns the id of the message to show for a form that is not accepted, else null, as
     * CategoryPanel always does.
     */
    String checkForm ();

}
