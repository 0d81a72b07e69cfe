/*
 * Checks UploadFileManager's local file table. Rows are saved with an uploader, node and status,
 * read back in pages filtered by uploader and node, and updated by the id that saveFile returns.
 * names turns a page into a string of file name plus status per row, so order and state can be
 * compared at once.
 */
package com.fendavo.sharecom.im.manager;

import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.im.model.FileInfoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UploadFileManagerTest {
    private UploadFileManager files;

    @Before
    public void setUp() {
        StandInTestSupport.stop();
        files = UploadFileManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    private int save(String name, String node, int status) {
        FileInfoItem item = new FileInfoItem();
        item.setFileName(name);
        item.setNodeId(node);
        item.setUploaderId("u1001");
        item.setStatus(status);
        // saveFile's id is narrowed to int, the type the update methods take here.
        return (int) files.saveFile(item);
    }

    private String names(List<FileInfoItem> list) {
        StringBuilder sb = new StringBuilder();
        for (FileInfoItem item : list) sb.append(item.getFileName()).append(item.getStatus()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void savePageNewestFirstAndUpdate() {
        int a = save("a.pdf", "n1", 3);
        save("b.doc", "n1", 3);
        save("other.txt", "n2", 3);
        save("c.png", "n1", 0);

        // Pages are newest first. With a size of 2, page 1 holds c.png and b.doc and page 2 holds
        // a.pdf, while other.txt sits under node n2.
        assertEquals("c.png0 b.doc3", names(files.getMessageListByFrom("u1001", "n1", 1, 2)));
        assertEquals("a.pdf3", names(files.getMessageListByFrom("u1001", "n1", 2, 2)));
        assertEquals(0, files.getMessageListByFrom("u1002", "n1", 1, 2).size());
        // An empty uploader id gives null, not an empty list.
        assertNull(files.getMessageListByFrom("", "n1", 1, 2));

        files.updateFileIdById(a, "f77");
        files.updateFilepathById(a, "http://files.example/a.pdf");
        files.updateStatusById(a, 1);
        // a.pdf is the only row on page 2, so the updates can be read back there.
        FileInfoItem first = files.getMessageListByFrom("u1001", "n1", 2, 2).get(0);
        assertEquals("f77", first.getFileId());
        assertEquals("http://files.example/a.pdf", first.getFileUrl());
        assertEquals(1, first.getStatus());
    }

    @Test
    public void sendingRowsTurnFailed() {
        save("a.pdf", "n1", 3);
        save("b.doc", "n1", 1);
        save("c.png", "n2", 3);
        // Rows with status 3 become 4 across all nodes, while status 1 is left as it is.
        files.updateAllSendingMsgToFail();
        assertEquals("b.doc1 a.pdf4", names(files.getMessageListByFrom("u1001", "n1", 1, 10)));
        assertEquals("c.png4", names(files.getMessageListByFrom("u1001", "n2", 1, 10)));
    }
}
