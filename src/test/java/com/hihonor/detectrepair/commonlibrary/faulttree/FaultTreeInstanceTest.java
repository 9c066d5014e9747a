/*
 * Builds a zip holding one small fault tree and its rules, unzips and parses it through
 * FaultTreeInstance, and evaluates the module with a stub validator that gives one fixed answer
 * and records its arguments. Further checks cover the static look-ups filled by a parse, repeated
 * parsing, and the choice between a downloaded tree file in the temp directory and the shipped
 * one. tearDown finishes an instance and deletes the zip after each test.
 */
package com.hihonor.detectrepair.commonlibrary.faulttree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hihonor.detectrepair.commonlibrary.fat.AlarmRuleParser;
import com.hihonor.detectrepair.commonlibrary.fat.DetectionNormalResult;
import com.hihonor.detectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.hihonor.detectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.hihonor.detectrepair.commonlibrary.saveresult.parameter.items.FaultTreeDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Evaluating a module's trees, the static look-ups after a parse, and the choice between a
 * downloaded tree file and the shipped one.
 */
@RunWith(RobolectricTestRunner.class)
public class FaultTreeInstanceTest {
    /**
     * T1's top event is an OR of leaf T_E1 and of T_E2, which is an AND of T_E3 and T_E4. With
     * every rule true, T_E1 holds and T_E3 and T_E4 both hold, so all three leaves are root
     * causes. With every rule false, nothing holds and the tree result is false.
     */
    private static final String TREES = "<FaultTrees version=\"99\">"
            + "<FaultTree id=\"T1\" module=\"TestModule\" type=\"TestType\" faultId=\"801000001\">"
            + "<IntermediateEvent id=\"T_E0\" name=\"Top\"><Gate type=\"OR\">"
            + "<BasicEvent id=\"T_E1\" name=\"Leaf1\"/>"
            + "<IntermediateEvent id=\"T_E2\" name=\"Both\"><Gate type=\"AND\">"
            + "<BasicEvent id=\"T_E3\" name=\"Leaf3\"/><BasicEvent id=\"T_E4\" name=\"Leaf4\"/>"
            + "</Gate></IntermediateEvent></Gate></IntermediateEvent></FaultTree></FaultTrees>";

    /**
     * Each leaf is bound to one codeRule through an EventRule. Only R1 carries params {"k":"1"}
     * and an adviceId, and only T_E1's FaultItem names a suggestion and a repair, so those values
     * can only come from this first leaf.
     */
    private static final String RULES = "<FaultTreeRules version=\"99\"><Module name=\"TestModule\">"
            + "<Rule id=\"601000001\" name=\"R1\" type=\"codeRule\" faultId=\"801000001\" adviceId=\"501000001\""
            + " params='{\"k\":\"1\"}'/>"
            + "<Rule id=\"601000003\" name=\"R3\" type=\"codeRule\" faultId=\"801000003\" params='{}'/>"
            + "<Rule id=\"601000004\" name=\"R4\" type=\"codeRule\" faultId=\"801000004\" params='{}'/>"
            + "<EventRule eventId=\"T_E1\"><OrRule type=\"singleRule\" rule=\"R1\"/></EventRule>"
            + "<EventRule eventId=\"T_E3\"><OrRule type=\"singleRule\" rule=\"R3\"/></EventRule>"
            + "<EventRule eventId=\"T_E4\"><OrRule type=\"singleRule\" rule=\"R4\"/></EventRule>"
            + "<FaultItem eventId=\"T_E1\" description=\"801000001\" suggestion=\"501000001\" repair=\"REPAIR_TEST\"/>"
            + "<FaultItem eventId=\"T_E3\" description=\"801000003\"/>"
            + "<FaultItem eventId=\"T_E4\" description=\"801000004\"/>"
            + "</Module></FaultTreeRules>";

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * The zip goes where FaultTreeInstance expects it. The temp directory beside it is where the
     * version test places a downloaded FaultTrees.xml.
     */
    private final File mZipFile = new File(FaultTreeInstance.ZIP_FILE_PATH);

    private final File mTempDir = new File(mZipFile.getParentFile(), "temp");

    @After
    public void tearDown() {
        // Runs after each test, so it also covers the tests that never create an instance, and the
        // zip is removed even when a test failed.
        new FaultTreeInstance(mContext).finish();
        mZipFile.delete();
    }

    @Test
    public void trueValidatorGivesRootCauseIds() throws IOException {
        List<String> calls = new ArrayList<>();
        // One parse. The stub answers true and logs every three-argument call into calls.
        IncludeTreeInfoResult result = evaluate(answering(true, calls), 1);

        List<String> ids = new ArrayList<>();
        for (DetectionNormalResult item : result.getDetectionNormalResults()) {
            ids.add(item.getDefaultId());
        }
        Collections.sort(ids);
        assertEquals(Arrays.asList("801000001", "801000003", "801000004"), ids);
        // R1 must be called with its params JSON, its faultId and its adviceId, joined as the stub
        // records them.
        assertTrue(calls.contains("{\"k\":\"1\"}|801000001|501000001"));
        DetectionNormalResult first = result.getDetectionNormalResults().stream()
                .filter(item -> "801000001".equals(item.getDefaultId())).findFirst().get();
        assertEquals(Collections.singletonList("501000001"), first.getSuggestionIds());
        assertEquals(Collections.singletonList("REPAIR_TEST"), first.getRepairIds());
        FaultTreeDetails details = result.getFaultTrees().getFaultTreeDetailsList().get(0);
        // The tree's own evaluation result is reported as the string "true".
        assertEquals("true", details.getFaultTreeItem().getResult());

        // After the parse, the static look-ups answer by rule id and by event id without going
        // through the instance.
        assertTrue(AlarmRuleParser.isRunDetectItem("601000001"));
        assertEquals("801000001", FaultTreeInstance.getEventDescription("601000001").get());
        assertEquals("501000001", FaultTreeInstance.getResolutionSuggestion("601000001").get());
        assertEquals(Collections.singletonList("REPAIR_TEST"),
                FaultTreeInstance.getRepairDescriptionsByEventId("T_E1"));
    }

    @Test
    public void falseValidatorGivesNone() throws IOException {
        // A false answer leaves no root causes, but the tree is still reported by its id with
        // result "false".
        IncludeTreeInfoResult result = evaluate(answering(false, new ArrayList<>()), 1);

        assertTrue(result.getDetectionNormalResults().isEmpty());
        FaultTreeDetails details = result.getFaultTrees().getFaultTreeDetailsList().get(0);
        assertEquals("T1", details.getFaultTreeItem().getTreeId());
        assertEquals("false", details.getFaultTreeItem().getResult());
    }

    @Test
    public void aSecondParseRunsOnlyItsOwnSessions() throws IOException {
        // Parsing the same module twice must still yield a single tree detail, not one per parse.
        IncludeTreeInfoResult result = evaluate(answering(false, new ArrayList<>()), 2);
        assertEquals(1, result.getFaultTrees().getFaultTreeDetailsList().size());
    }

    @Test
    public void newerDownloadedTreeWinsOlderLoses() throws IOException {
        // A downloaded tree file with version 99 is chosen over the shipped asset. Rewritten with
        // version 0.5, it loses, and the shipped file, which contains a Security module, is
        // returned instead.
        mTempDir.mkdirs();
        File downloaded = new File(mTempDir, "FaultTrees.xml");
        Files.write(downloaded.toPath(), TREES.getBytes(StandardCharsets.UTF_8));
        assertTrue(read(FaultTreeInstance.getInputStream(mContext, "FaultTrees.xml")).contains("TestModule"));

        Files.write(downloaded.toPath(), TREES.replace("version=\"99\"", "version=\"0.5\"")
                .getBytes(StandardCharsets.UTF_8));
        String chosen = read(FaultTreeInstance.getInputStream(mContext, "FaultTrees.xml"));
        assertFalse(chosen.contains("TestModule"));
        assertTrue(chosen.contains("module=\"Security\""));
    }

    private IncludeTreeInfoResult evaluate(InterfaceRuleValidatorWithFaultId validator, int parses)
            throws IOException {
        writeZip();
        FaultTreeInstance instance = new FaultTreeInstance(mContext);
        // The order matters. The zip is written, unzipped, then parsed, and the validator is set
        // before evaluation.
        instance.unzipUnEncryptFaultFile();
        for (int i = 0; i < parses; i++) {
            instance.parseFaultTreeConfig("TestModule", FaultTreeInstance.FaultTreeType.DEFAULT);
        }
        instance.setInterfaceRuleValidator(validator);
        IncludeTreeInfoResult result = instance.getNormalDetectionResult("TestModule");
        instance.setInterfaceRuleValidator(null);
        return result;
    }

    private static InterfaceRuleValidatorWithFaultId answering(boolean answer, List<String> calls) {
        return new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String json, String faultId, String adviceId) {
                calls.add(json + "|" + faultId + "|" + adviceId);
                return answer;
            }

            @Override
            public boolean validateFault(String json) {
                return answer;
            }
        };
    }

    private void writeZip() throws IOException {
        mZipFile.getParentFile().mkdirs();
        // Each putNextEntry closes the previous entry. try-with-resources closes the stream so the
        // archive is complete on disk before it is unzipped.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mZipFile))) {
            zip.putNextEntry(new ZipEntry("FaultTrees.xml"));
            zip.write(TREES.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("FaultTreeRules.xml"));
            zip.write(RULES.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream inputStream) throws IOException {
        // The stream passed in is closed here after it has been read in full as UTF-8.
        try (InputStream in = inputStream) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
