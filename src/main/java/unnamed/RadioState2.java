package unnamed;

/**
 * A state of a country, as listed by getStatesData.
 */
public class RadioState2 extends BaseItem {

    public RadioState2() {
        super(0, null, null);
    }
}
