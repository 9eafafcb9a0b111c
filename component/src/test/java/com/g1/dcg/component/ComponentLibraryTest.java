/*
 * Exercises ExpirationInfo status checks and XML output, the multi-instance and singleton remote
 * component managers wired to a MapResourceManager, the Spring factory bean that builds and closes
 * a resource manager, Status row filling and InMemoryPropertyStore. Each test builds its own
 * objects, so none depends on another's state. The manager tests rely on MapResourceManager
 * handing back a resource's "component" property as its "default" object, which is what the
 * borrowComponent assertions compare against.
 */
package com.g1.dcg.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.dcg.component.Expirable.STATUS;
import com.g1.dcg.component.remote.InMemoryPropertyStore;
import com.g1.dcg.component.remote.MultiInstanceRemoteComponentManager;
import com.g1.dcg.component.remote.RemoteComponentException;
import com.g1.dcg.component.remote.SingletonRemoteComponentManager;
import com.g1.dcg.component.resource.ResourceManager;
import com.g1.dcg.component.resource.ResourceManagerFactory;
import com.g1.dcg.component.resource.ResourceManagerFactoryBean;
import com.g1.dcg.component.resource.ResourceMetadata;
import com.g1.dcg.message.DataRow;
import com.g1.dcg.message.DataTable;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class ComponentLibraryTest {

	/**
	 * Returns the current moment moved by the given number of calendar days, negative for the
	 * past, so expiration dates are set relative to the time of the run.
	 */
	private static Date inDays( int days ) {
		Calendar calendar = Calendar.getInstance();
		calendar.add( Calendar.DATE, days );
		return calendar.getTime();
	}

	@Test
	public void expirationInfoAnswersFromItsDateAndNestedInfos() throws Exception {
		// With 30 as the third argument, a date 100 days ahead is expected to check OKAY and one
		// 10 days ahead WARNING; removeOkay on an OKAY info is expected to give null.
		ExpirationInfo okay = new ExpirationInfo( "okay", inDays( 100 ), 30 );
		assertEquals( STATUS.OKAY, okay.check() );
		assertEquals( 100, okay.getDaysToExpire() );
		assertNull( okay.removeOkay() );

		ExpirationInfo warning = new ExpirationInfo( "warning", inDays( 10 ), 30 );
		assertEquals( STATUS.WARNING, warning.check() );

		// Built without the third argument; a date one day past checks EXPIRED and reports 0 days
		// rather than a negative count, and it stays EXPIRED after expiry is made non-fatal.
		ExpirationInfo expired = new ExpirationInfo( "expired", inDays( -1 ) );
		assertEquals( STATUS.EXPIRED, expired.check() );
		assertEquals( 0, expired.getDaysToExpire() );
		assertTrue( expired.isFatallyExpired() );
		expired.setExpirationFatal( false );
		assertFalse( expired.isFatallyExpired() );
		assertEquals( STATUS.EXPIRED, expired.check() );

		// The parent lies 100 days out, yet holding the 10-day child makes it check WARNING with
		// 10 days, so the nearest nested date is expected to govern; removeOkay keeps only the one
		// non-OKAY child.
		ExpirationInfo product = new ExpirationInfo( "product", inDays( 100 ), 30 );
		product.add( okay );
		product.add( warning );
		assertEquals( STATUS.WARNING, product.check() );
		assertEquals( 10, product.getDaysToExpire() );
		ExpirationInfo notOkay = product.removeOkay();
		assertEquals( 1, notOkay.getExpirationInfo().length );
		assertEquals( "warning", notOkay.getExpirationInfo()[0].getName() );

		// The JAXBElement supplies the root element name because the marshaller is given a plain
		// ExpirationInfo; each check passes the XML output as its failure message.
		StringWriter xml = new StringWriter();
		JAXBContext.newInstance( ExpirationInfo.class ).createMarshaller().marshal(
				new JAXBElement<ExpirationInfo>( new QName( "expiration" ), ExpirationInfo.class, product ), xml );
		assertTrue( xml.toString(), xml.toString().contains( "<status>WARNING</status>" ) );
		assertTrue( xml.toString(), xml.toString().contains( "<expiry_date>" ) );
		assertTrue( xml.toString(), xml.toString().contains( "<expiration_infos>" ) );
	}

	@Test
	public void multiInstanceManagerRegistersAndBorrowsThroughItsResourceManager() throws Exception {
		MapResourceManager resources = new MapResourceManager();
		MultiInstanceRemoteComponentManager manager = new MultiInstanceRemoteComponentManager();
		manager.setResourceManager( resources );

		Properties props = new Properties();
		props.put( "component", "first" );
		manager.register( "db1", props );
		assertTrue( manager.isRegistered( "db1" ) );
		assertEquals( Arrays.asList( "db1" ), manager.getRegisteredNames() );
		// "first" is the registered properties' "component" value, handed back as the resource's
		// "default" object.
		assertEquals( "first", manager.borrowComponent( "Geo", "db1" ) );
		Properties changed = new Properties();
		changed.put( "component", "second" );
		manager.reregister( "db1", changed );
		assertEquals( "second", manager.borrowComponent( "db1" ) );
		assertEquals( "maps", manager.getVersionInfo().getName() );
		assertNull( manager.getExpirationInfo() );
		// MapResourceManager.create throws "exists: db1" on a second register, and the manager is
		// expected to wrap that exception as the cause.
		try {
			manager.register( "db1", props );
			fail();
		} catch( RemoteComponentException e ) {
			assertEquals( "exists: db1", e.getCause().getMessage() );
		}
		manager.unregister( "db1" );
		assertFalse( manager.isRegistered( "db1" ) );

		// An empty name and an unregistered name are both expected to be refused with a
		// ConfigurationException carrying exactly these messages.
		assertRefused( manager, "", "The Geo database name is not defined in options" );
		assertRefused( manager, "nope", "Unable to find the Geo database with name [nope]" );

		final ExpirationInfo expiry = new ExpirationInfo( "old", inDays( -3 ) );
		// Stored directly with a component object, so "default" yields this Expirable instead of a
		// property; its date three days past is refused while expiry is fatal and is borrowed as
		// it is once expiry is non-fatal.
		resources.put( "old", new Properties(), new Expirable() {
			public ExpirationInfo getExpirationInfo() {
				return expiry;
			}
		} );
		assertRefused( manager, "old", "The Geo database [old] has expired" );
		expiry.setExpirationFatal( false );
		assertSame( expiry, ((Expirable) manager.borrowComponent( "Geo", "old" )).getExpirationInfo() );
	}

	/**
	 * Passes only when the borrow throws ConfigurationException with exactly this message; fail
	 * names the database that was not refused.
	 */
	private static void assertRefused( MultiInstanceRemoteComponentManager manager, String name, String message ) {
		try {
			manager.borrowComponent( "Geo", name );
			fail( name );
		} catch( ConfigurationException e ) {
			assertEquals( message, e.getMessage() );
		}
	}

	@Test
	public void singletonManagerHandlesItsOneComponent() throws Exception {
		SingletonRemoteComponentManager manager = new SingletonRemoteComponentManager();
		manager.setResourceManager( new MapResourceManager() );
		// Before any register, borrowComponent is expected to give null.
		assertNull( manager.borrowComponent() );
		Properties props = new Properties();
		props.put( "component", "one" );
		manager.register( props );
		assertEquals( "one", manager.borrowComponent() );
		Properties changed = new Properties();
		changed.put( "component", "two" );
		manager.reregister( changed );
		assertEquals( "two", manager.borrowComponent() );
		// getProperties is expected to hold the properties last passed to reregister, and to give
		// null once unregistered.
		assertEquals( changed, manager.getProperties() );
		manager.unregister();
		assertNull( manager.getProperties() );
	}

	@Test
	public void factoryBeanCreatesTheManagerOnceAndClosesIt() throws Exception {
		final MapResourceManager resources = new MapResourceManager();
		// A one-element array lets the lambda count factory calls while the variable stays
		// effectively final.
		final int[] created = { 0 };
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean( ResourceManagerFactoryBean.RESOURCE_MANAGER_FACTORY, ResourceManagerFactory.class,
				() -> metadata -> {
					created[0]++;
					resources.setName( metadata.getModuleName() );
					return resources;
				} );
		context.registerBean( "manager", ResourceManagerFactoryBean.class, () -> {
			ResourceManagerFactoryBean bean = new ResourceManagerFactoryBean();
			bean.setResourceMetadata( new ResourceMetadata() { } );
			return bean;
		} );
		context.refresh();
		// Two lookups give the same instance with only one factory call, so the factory bean is
		// expected to create the manager once and reuse it.
		assertSame( resources, context.getBean( "manager", ResourceManager.class ) );
		assertSame( resources, context.getBean( "manager", ResourceManager.class ) );
		assertEquals( 1, created[0] );
		// The & prefix makes Spring return the factory bean itself rather than the manager it
		// produces; closing the bean is expected to close the manager.
		context.getBean( "&manager", ResourceManagerFactoryBean.class ).close();
		assertTrue( resources.closed );
		context.close();
	}

	@Test
	public void statusFillsOneRowOfItsFiveColumns() {
		Status status = new Status();
		// Status.FAILED is expected to appear in the row as "F", and the five fields fill the
		// columns in the order asserted below.
		status.status = Status.FAILED;
		status.statusCode = "NoMatch";
		status.statusDescription = "No match found";
		status.confidence = "0";
		status.processedBy = "Test";
		DataTable table = new DataTable();
		status.fillDataTable( table );
		assertEquals( 1, table.getRows().size() );
		DataRow row = table.getRows().get( 0 );
		assertEquals( Arrays.asList( "Status", "Status.Code", "Status.Description", "Confidence", "ProcessedBy" ),
				Arrays.asList( row.getColumnNames() ) );
		assertEquals( Arrays.asList( "F", "NoMatch", "No match found", "0", "Test" ), Arrays.asList( row.getValues() ) );
	}

	@Test
	public void propertyStoreAddsReadsDeletesAndRefusesDuplicates() throws Exception {
		InMemoryPropertyStore store = new InMemoryPropertyStore();
		Properties props = new Properties();
		props.put( "path", "/data" );
		store.addProperties( "db", props );
		// Changing props after the add must not reach the store, so addProperties is expected to
		// keep its own copy.
		props.put( "path", "/changed" );
		assertEquals( "/data", store.getProperties( "db" ).get( "path" ) );
		assertEquals( Arrays.asList( "db" ), Arrays.asList( store.getAllNames().toArray() ) );
		try {
			store.addProperties( "db", props );
			fail();
		} catch( RemoteComponentException e ) {
			assertEquals( "Properties with name [db] already exist", e.getMessage() );
		}
		// deleteProperties returns what it removed; after that the name is unknown and
		// getProperties gives null.
		assertEquals( "/data", store.deleteProperties( "db" ).get( "path" ) );
		assertNull( store.getProperties( "db" ) );
	}
}
