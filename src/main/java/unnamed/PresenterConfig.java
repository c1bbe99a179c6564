package unnamed;

/**
 * What a presenter drives: its view.
 */
public class PresenterConfig {
    private final Object view;

    public PresenterConfig(Object view) {
        this.view = view;
    }

    public Object getView() {
        return view;
    }
}
