import junit.framework.TestCase;

/**
 * JUnit 3 test case with no test methods yet.
 */
public class OptionTest extends TestCase {

}
