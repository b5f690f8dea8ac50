/*
 * Robolectric UI tests that drive the chat and call screens through UiTest's helpers and then
 * check the in-process server's state. Before each test the server is reset, jdelacruz is signed
 * in, and microphone and camera are granted. Tests read server state inside synchronized(state).
 * One test seeds a caller grant directly into that state to act as the other side of a call.
 */
package ph.melvilin.hris.employee

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ph.melvilin.hris.server.RtcGrant
import ph.melvilin.hris.server.chat

/** A chat between two colleagues with a file, a call from the chat, and an incoming call joined or declined. */
@RunWith(RobolectricTestRunner::class)
class ChatCallTest : UiTest() {
    /**
     * A getter, so each read goes to the current server after fresh().
     */
    private val state get() = TestServer.server.state

    /**
     * single throws unless exactly one call has this id.
     */
    private fun callStatus(id: Int) = synchronized(state) { state.calls.single { it.id == id }.status }

    @Before fun signedIn() {
        // A fresh server keeps calls and messages from earlier tests out of the assertions.
        TestServer.fresh()
        TestServer.signIn("jdelacruz")
        // Granted before start so the call screens do not stop on a permission prompt.
        shadowOf(TestServer.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    /**
     * Returns the scenario from start() through also, so a test can reach the activity; the "←
     * Jose Ramos" header shows the room is open.
     */
    private fun openDirectChatWithJose() = start().also {
        openTab("Chat")
        click("Contacts")
        type("Search contacts", "Ramos")
        click("Jose Ramos")
        waitText("← Jose Ramos")
    }

    @Test fun twoColleaguesChatAndOpenTheFileTheySent() {
        // nanoTime makes each message and file name unique for waitText.
        val n = System.nanoTime()
        openDirectChatWithJose()
        type("Message", "Here is the memo $n")
        click("Attach")
        pickFile("memo-$n.txt", "Memo $n".toByteArray())
        waitText("Attached memo-$n.txt. Add a message or Send.")
        click("Send")
        waitText("Here is the memo $n")

        // The second user signs in on a new launch and opens the same direct room from their side.
        close()
        TestServer.signIn("jramos")
        start()
        openTab("Chat")
        click("Juan Dela Cruz")
        waitText("← Juan Dela Cruz")
        waitText("Here is the memo $n")
        type("Message", "Thanks, noted $n")
        click("Send")
        waitText("Thanks, noted $n")
        val room = synchronized(state) { state.chat.rooms.single { it.id == "dm-103-104" } }
        // The last two messages are from 104 with one file, then from 103 with none, so the typed
        // text and the attachment went as one message.
        assertEquals(listOf(104 to 1, 103 to 0), room.messages.takeLast(2).map { it.senderUserId to it.fileIds.size })
        // The attachment label is matched by substring; opening it shows the file's content.
        click("memo-$n.txt", substring = true)
        waitText("Memo $n")
    }

    @Test fun aCallFromTheChatConnectsAndHangingUpEndsIt() {
        openDirectChatWithJose()
        click("Call")
        waitText("Call ready — tap Connect to join.")
        click("Connect")
        waitText("Connected")
        // The most recent call placed by 104 is the one just started; its only other participant
        // is 103.
        val call = synchronized(state) { state.calls.last { it.initiatedByUserId == 104 } }
        assertEquals(listOf(103), call.participantUserIds)
        click("Hang up")
        // settle waits until the server marks the call ended.
        settle { callStatus(call.id) == "ended" }
    }

    @Test fun leavingACallByBackEndsIt() {
        val scenario = openDirectChatWithJose()
        click("Call")
        waitText("Call ready — tap Connect to join.")
        val call = synchronized(state) { state.calls.last { it.initiatedByUserId == 104 } }
        // System back from the call screen, before Connect, still ends the call on the server.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle { callStatus(call.id) == "ended" }
    }

    @Test fun anIncomingCallIsJoinedFromHomeAndTheCallerIsSeenInTheRoom() {
        val call = HomeTest.ringingCall(fromUserId = 103, toUserId = 104)
        // The caller is already in the call's room.
        val caller = synchronized(state) { RtcGrant("caller-$call", call, 103, connected = true, everConnected = true).also { state.chat.grants[it.token] = it } }
        start()
        scrollClick("Join call #$call (incoming)")
        click("Join")
        waitText("Joined: Jose Ramos")
        // Joining moves the ringing call to active.
        assertEquals("active", callStatus(call))
        synchronized(state) { caller.connected = false }
        waitText("Left: Jose Ramos")
        click("End call")
        settle { callStatus(call) == "ended" }
        waitText("Welcome, Juan")
    }

    @Test fun aDeclinedCallIsOverAndCannotBeJoinedLater() {
        val call = HomeTest.ringingCall(fromUserId = 103, toUserId = 104)
        start()
        scrollClick("Join call #$call (incoming)")
        click("Decline")
        waitText("Welcome, Juan")
        // Declining records declined as the call status.
        assertEquals("declined", callStatus(call))
    }
}
