import org.junit.runner.RunWith;
import org.junit.runners.Suite;

import com.dralelio.mobile.Fly_SubmarineN40.ExitJobTest;
import com.dralelio.mobile.Fly_SubmarineN40.LaunchJobTest;
import com.dralelio.mobile.Fly_SubmarineN40.MenuJobsTest;

import unnamed.EnemyShipTest;
import unnamed.GameJobsTest;
import unnamed.HighScoreTableTest;
import unnamed.SubmarineCanvasRulesTest;
import unnamed.SubmarineTest;
import unnamed.TrigTest;

/**
 * All tests share one MIDlet in one JVM: the launch test must see the splash screens first, and
 * Exit ends the MIDlet, so it comes last.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({LaunchJobTest.class, MenuJobsTest.class, GameJobsTest.class, HighScoreTableTest.class,
        TrigTest.class, SubmarineTest.class, EnemyShipTest.class, SubmarineCanvasRulesTest.class,
        ExitJobTest.class})
public class AllTests {
}
