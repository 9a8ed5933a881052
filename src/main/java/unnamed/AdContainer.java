package unnamed;

/**
 * A slot an ad provider fills. AdProvider names it in its calls; no provider is written yet.
 */
public class AdContainer {
}
