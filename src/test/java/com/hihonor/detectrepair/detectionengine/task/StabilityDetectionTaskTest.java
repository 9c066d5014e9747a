/*
 * Writes a small fault-tree package, TREES and RULES, into the directory FaultTreeInstance unpacks
 * to. It then runs the "stability" and "abroad" items with detect flag 1 and reads their outcomes
 * from saver 1. run clears the FaultTreeInstance singleton and parses the named tree, "Stability"
 * or "Abroad", from those files before calling runDetection, so each item runs right after its own
 * tree is parsed. Crashes are logged through AppCrashTaskTest.logCrash, and the roaming rule reads
 * a system property set through SystemPropertiesEx.
 */
package com.hihonor.detectrepair.detectionengine.task;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.detectrepair.commonbase.common.ResultRecord;
import com.hihonor.detectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.hihonor.detectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.hihonor.detectrepair.detectionengine.manager.DetectTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The stability and abroad items on their trees ("Stability", "Abroad"), given here as a newer
 * fault-tree package: repeated crashes of one app fail stability; a property the abroad rule
 * names fails abroad; a quiet, local phone passes both.
 */
@RunWith(RobolectricTestRunner.class)
public class StabilityDetectionTaskTest {
    /**
     * Two trees, each an OR gate over a single basic event, so one matching rule is enough to fail
     * an item with its tree's faultId; STA_E01 and ABR_E01 are the event ids the rules attach to.
     */
    private static final String TREES = "<FaultTrees version=\"99.0\">"
        + "<FaultTree id=\"STA_T01\" module=\"Stability\" type=\"Stability\" faultId=\"801003001\">"
        + "<IntermediateEvent id=\"STA_E00\" name=\"StabilityAbnormal\"><Gate type=\"OR\">"
        + "<BasicEvent id=\"STA_E01\" name=\"AppCrashRepeated\"/></Gate></IntermediateEvent></FaultTree>"
        + "<FaultTree id=\"ABR_T01\" module=\"Abroad\" type=\"Abroad\" faultId=\"804006001\">"
        + "<IntermediateEvent id=\"ABR_E00\" name=\"AbroadAbnormal\"><Gate type=\"OR\">"
        + "<BasicEvent id=\"ABR_E01\" name=\"RoamingDataOff\"/></Gate></IntermediateEvent></FaultTree>"
        + "</FaultTrees>";

    /**
     * Each Module ties its event to one codeRule through an EventRule and names the fault and
     * advice ids in a FaultItem. The crash rule's params name event 901001001, package
     * com.example.game, Day 7 and Times 2: one logged crash passes and two fail, as the tests
     * show. The roaming rule's params name property test.roaming.data and condition "off".
     */
    private static final String RULES = "<FaultTreeRules version=\"99.0\"><Module name=\"Stability\">"
        + "<Rule id=\"601003001\" name=\"StaAppCrash\" type=\"codeRule\" faultId=\"801003001\" adviceId=\"501003001\""
        + " params='{\"Eventid\":901001001,\"Param\":\"com.example.game\",\"Day\":7,\"Times\":2}'/>"
        + "<EventRule eventId=\"STA_E01\"><OrRule type=\"singleRule\" rule=\"StaAppCrash\"/></EventRule>"
        + "<FaultItem eventId=\"STA_E01\" description=\"801003001\" suggestion=\"501003001\"/></Module>"
        + "<Module name=\"Abroad\">"
        + "<Rule id=\"604006001\" name=\"AbrRoaming\" type=\"codeRule\" faultId=\"804006001\" adviceId=\"504006001\""
        + " params='{\"prop\":\"test.roaming.data\",\"condition\":\"off\"}'/>"
        + "<EventRule eventId=\"ABR_E01\"><OrRule type=\"singleRule\" rule=\"AbrRoaming\"/></EventRule>"
        + "<FaultItem eventId=\"ABR_E01\" description=\"804006001\" suggestion=\"504006001\"/></Module>"
        + "</FaultTreeRules>";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private File mTreeDir;

    private DetectResultSaver mSaver;

    @Before
    public void setUp() throws IOException {
        ReflectionHelpers.setStaticField(DetectTaskManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FaultTreeInstance.class, "sFaultTreeInstance", null);
        // The unzip directory is read from the private constant rather than copied, so the files
        // land wherever FaultTreeInstance looks for them.
        mTreeDir = new File((String) ReflectionHelpers.getStaticField(FaultTreeInstance.class, "FAULT_TREE_UNZIP_DIR"));
        mTreeDir.mkdirs();
        Files.write(new File(mTreeDir, "FaultTrees.xml").toPath(), TREES.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(mTreeDir, "FaultTreeRules.xml").toPath(), RULES.getBytes(StandardCharsets.UTF_8));
        // Saver 1 pairs with detect flag 1, which run passes to runDetection.
        mSaver = DetectResultSaverFactory.getDetectResultSaver(1);
        mSaver.clear();
    }

    @After
    public void tearDown() {
        new File(mTreeDir, "FaultTrees.xml").delete();
        new File(mTreeDir, "FaultTreeRules.xml").delete();
        // Dropping the singleton keeps the parsed test trees out of later tests.
        ReflectionHelpers.setStaticField(FaultTreeInstance.class, "sFaultTreeInstance", null);
    }

    private int run(String tree, String item) {
        // Each call starts without a cached instance before parsing, so the two runs in one test
        // each parse only their own tree.
        ReflectionHelpers.setStaticField(FaultTreeInstance.class, "sFaultTreeInstance", null);
        FaultTreeInstance.getInstance(mContext).parseFaultTreeConfig(tree, FaultTreeInstance.FaultTreeType.DEFAULT);
        return DetectTaskManager.getInstance().runDetection(item, 1, null).getStatus();
    }

    @Test
    public void quietLocalPhonePasses() {
        // A single crash of the watched app stays below the rule's Times 2.
        AppCrashTaskTest.logCrash(mContext, "com.example.game");
        assertEquals(ResultRecord.STAT_SUCCEED, run("Stability", "stability"));
        assertEquals(0, mSaver.getResultOfTestItem("stability"));
        assertEquals(ResultRecord.STAT_SUCCEED, run("Abroad", "abroad"));
    }

    @Test
    public void repeatedCrashesAndRoamingRuleFail() {
        AppCrashTaskTest.logCrash(mContext, "com.example.game");
        AppCrashTaskTest.logCrash(mContext, "com.example.game");
        // Sets the property to exactly the value the abroad rule's condition names.
        SystemPropertiesEx.set("test.roaming.data", "off");
        assertEquals(ResultRecord.STAT_FAILED, run("Stability", "stability"));
        // Comparing the whole collection's text proves that exactly this one id was saved, not
        // merely that it is among others.
        assertEquals("[801003001]", String.valueOf(mSaver.getFaultIds("stability")));
        assertEquals(ResultRecord.STAT_FAILED, run("Abroad", "abroad"));
        assertEquals("[804006001]", String.valueOf(mSaver.getFaultIds("abroad")));
    }
}
