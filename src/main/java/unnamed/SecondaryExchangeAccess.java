package unnamed;

/**
 * Adds no members to ExchangeAccess. Marks the secondary exchange access.
 */
public interface SecondaryExchangeAccess extends ExchangeAccess {
}
