package unnamed;

/**
 * Adds nothing to ExchangeAccess. Marks the primary exchange access.
 */
public interface PrimaryExchangeAccess extends ExchangeAccess {

}
