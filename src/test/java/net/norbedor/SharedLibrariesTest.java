/*
 * JUnit tests check the shared libraries against each other. An encrypted request travels between
 * a ResponseCommunicator and a RequestCommunicatorJse over a loopback socket, and a client with a
 * wrong key is refused. Order, PdaTicket and a MyAutoSerializable subclass go through binary
 * serialization and back. Salted password digests and ticket signatures accept only the matching
 * secret, and BundleTask formats its times, distances and money as text. Only the communicator
 * test opens a socket, on a port from freePort; the ticket helper builds tickets that differ only
 * in price and signature.
 */
package net.norbedor;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

import gr.cyralix.ktel.common.dataobjects.duty.task.BundleTask;
import gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicket;
import gr.cyralix.ktel.common.dataobjects.pda.ticket.PdaTicketExtraData;
import gr.cyralix.ktel.common.util.MyLogger;
import net.norbedor.crypt.KeyPair;
import net.norbedor.crypt.digest.MyDigest;
import net.norbedor.crypt.jse.MyJseRandom;
import net.norbedor.myserialization.base.reflection.MyAutoSerializable;
import net.norbedor.myserialization.communicator.request.RequestCommunicatorException;
import net.norbedor.myserialization.communicator.request.RequestType;
import net.norbedor.myserialization.communicator.request.jse.RequestCommunicatorJse;
import net.norbedor.myserialization.communicator.response.KeyPairHandlerMap;
import net.norbedor.myserialization.communicator.response.ResponseCommunicator;
import net.norbedor.myserialization.jse.MyJseSerializator;
import net.norbedor.waiter2.common.dataobjects.Order;
import net.norbedor.waiter2.common.dataobjects.OrderProduct;

public class SharedLibrariesTest {

	/** A TCP port that nothing listens on. */
	public static int freePort() throws Exception {
		// Port 0 lets the operating system pick an unused port; try-with-resources closes the
		// socket before the number is returned, so the server can bind it next.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void requestGetsTypedAnswerOverEncryptedStreamsAndWrongKeyIsRefused() throws Exception {
		byte[] clientToServer = "client-to-server".getBytes("UTF-8");
		byte[] serverToClient = "server-to-client".getBytes("UTF-8");
		KeyPairHandlerMap keys = new KeyPairHandlerMap();
		// The server looks the pair up by key id 7. The client at the next step gets the same id
		// with the two arrays in the reverse order, serverToClient then clientToServer.
		keys.addKey(7, new KeyPair(clientToServer, serverToClient));
		int port = freePort();
		ResponseCommunicator server = new ResponseCommunicator(new MyLogger(), port, keys);
		RequestType echo = new RequestType(9001);
		// The handler reads the request body as a String and answers with the id it was given. The
		// expected "id 7 asked hello" shows that id is the client's key id. On a read failure it
		// answers null.
		server.registerResponseCommunicatorListener(echo, (host, id, type, in) -> {
			try {
				return "id " + id + " asked " + in.restoreKnownObject(String.class);
			} catch (Exception e) {
				return null;
			}
		});
		// As a daemon the server thread does not keep the JVM alive after the tests, since nothing
		// stops it.
		server.setDaemon(true);
		server.start();

		RequestCommunicatorJse client = new RequestCommunicatorJse("127.0.0.1", port, 7, serverToClient, clientToServer);
		// The answer is restored as the requested class, String, so a typed answer is checked end
		// to end.
		assertEquals("id 7 asked hello", client.request(echo, "hello", String.class));

		// Same key id and server-to-client key, but a different client-to-server key of the same
		// 16-byte length; the request must end in RequestCommunicatorException.
		RequestCommunicatorJse intruder = new RequestCommunicatorJse("127.0.0.1", port, 7, serverToClient, "wrong-key-wrong!".getBytes("UTF-8"), 2000, 2000);
		try {
			intruder.request(echo, "hello", String.class);
			fail("a client with the wrong key must be refused");
		} catch (RequestCommunicatorException expected) {
		}
	}

	/**
	 * Fields of a String and four primitive types; store and restore come from MyAutoSerializable
	 * rather than hand-written code, so each type is checked to survive the round trip.
	 */
	public static class Sample extends MyAutoSerializable {
		public String name;
		public int count;
		public double amount;
		public boolean flag;
		public long stamp;
	}

	@Test
	public void dataObjectsOfBothCodeBasesSurviveBinarySerialization() throws Exception {
		Order order = new Order(5, new Date(1000000L), 8, 3, 12);
		order.addNewOrderProduct(new OrderProduct(1, new Date(2000000L), 8, 3, 4, "Καφές", 2.5, 1.0, 13, 1, new ArrayList<>(), 0, 2));
		// Order's own toByteArray and fromByteArray round trip; the later checks make sure the
		// nested product line came back, not only the header.
		Order back = Order.fromByteArray(order.toByteArray());
		assertEquals(order, back);
		assertEquals(1, back.getNumberOfOrderProducts());
		assertEquals("Καφές", back.getOrderProductAt(0).getProductName());
		// The expected total of 5.0 is what the single product line's constructor arguments yield.
		assertEquals(5.0, back.getTotalPriceToBePaid(), 0.001);

		PdaTicket ticket = ticket(17.5f, new byte[0]);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The ticket and the sample are written one after the other into one stream and are later
		// read back in the same order; restore relies on that order.
		MyJseSerializator out = new MyJseSerializator(new DataOutputStream(bytes));
		ticket.store(out);
		Sample sample = new Sample();
		sample.name = "δοκιμή";
		sample.count = 42;
		sample.amount = 3.25;
		sample.flag = true;
		sample.stamp = 123456789L;
		sample.store(out);
		// Flushing before toByteArray makes every written byte reach the buffer that the reader is
		// built on.
		out.flush();
		MyJseSerializator in = new MyJseSerializator(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		PdaTicket ticketBack = new PdaTicket();
		ticketBack.restore(in);
		assertEquals(ticket.getSerialNumber(), ticketBack.getSerialNumber());
		assertEquals(ticket.getPrice(), ticketBack.getPrice(), 0.0001);
		assertEquals(ticket.getVoucherStringCode(), ticketBack.getVoucherStringCode());
		Sample sampleBack = new Sample();
		sampleBack.restore(in);
		assertEquals("δοκιμή", sampleBack.name);
		assertEquals(42, sampleBack.count);
		assertEquals(3.25, sampleBack.amount, 0);
		assertTrue(sampleBack.flag);
		assertEquals(123456789L, sampleBack.stamp);
	}

	private static PdaTicket ticket(float price, byte[] signature) {
		// Fixed extra data, so the tickets this helper makes differ only in price and signature.
		PdaTicketExtraData extra = new PdaTicketExtraData(11, 22, 1300000000000L, 1300003600000L, 1, 2, 3);
		return new PdaTicket(4, 1001, 77, 1, 0, price, "V-1", signature, extra);
	}

	@Test
	public void saltedDigestsAndTicketSignaturesAcceptTheRightSecretOnly() throws Exception {
		byte[] password = MyDigest.passwordStringToStrongByteArray("σωστός");
		// The digest is salted from MyJseRandom, and the test pins the stored result at 20 bytes.
		byte[] stored = MyDigest.digestPassword(password, MyJseRandom.getSingleton());
		assertEquals(20, stored.length);
		// Verification recomputes from a fresh conversion of the same password string, so equal
		// strings must give equal bytes.
		assertTrue(MyDigest.verifyDigestedPassword(MyDigest.passwordStringToStrongByteArray("σωστός"), stored));
		assertFalse(MyDigest.verifyDigestedPassword(MyDigest.passwordStringToStrongByteArray("λάθος"), stored));

		byte[] key = "issuer-key".getBytes("UTF-8");
		PdaTicket ticket = ticket(17.5f, null);
		ticket.signTicket(key);
		assertTrue(ticket.verifyTicketSignature(key));
		assertFalse(ticket.verifyTicketSignature("other-key".getBytes("UTF-8")));
		// The copy keeps the original signature but changes the price from 17.5 to 1.5; its
		// rejection shows that the signature covers the price.
		PdaTicket changed = ticket(1.5f, ticket.getIssuerSignature());
		assertFalse(changed.verifyTicketSignature(key));
	}

	@Test
	public void dutyTaskTextsShowTimesDurationsDistancesAndPrices() {
		// 1435 minutes shows as 23:55. The end, 1435 + 135 = 1570 minutes, shows as 26:10 and does
		// not wrap past midnight. The distance 210.25 + 4.5 = 214.75 rounds to one decimal, and
		// the texts use a decimal comma.
		BundleTask ride = new BundleTask(1, 2, false, "Αθήνα - Λαμία", 1435, 135, false, 210.25f, 4.5f, false, 0, 12.5, 0);
		assertEquals("23:55", ride.getStartTimeFormated());
		assertEquals("26:10", ride.getEndTimeFormated());
		assertEquals("2:15", ride.getDurationFormated());
		assertEquals("214,8 km (210,3 km+4,5 km)", ride.getDistanceFormated());
		assertEquals("12,50", ride.getExtraMoneyFormated());
		BundleTask early = new BundleTask(1, 2, false, "Πριν", -30, 0, false, 0, 0, false, 0, 0, 0);
		// -30 minutes shows as "-1:30", an hour of -1 plus 30 minutes. Zero distance and zero
		// extra money both show as "-".
		assertEquals("-1:30", early.getStartTimeFormated());
		assertEquals("-", early.getDistanceFormated());
		assertEquals("-", early.getExtraMoneyFormated());
	}
}
