package unnamed;

/**
 * Single callback with no arguments, named onDismiss2.
 */
public interface DismissListener {
	public void onDismiss2();
}
