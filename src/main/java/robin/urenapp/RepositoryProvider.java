/*
 * Holds one Repository, created when the class loads and shared by every caller.
 */
package robin.urenapp;

/**
 * The one repository of the app.
 */
public class RepositoryProvider {
    private static final Repository repository = new Repository();

    public static Repository getRepository() {
        return repository;
    }
}
