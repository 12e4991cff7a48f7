package com.cylanor.kjdk.kora;

import com.cylanor.kjdk.app.Logger;

import java.sql.Connection;

import oracle.AQ.AQMessage;
import oracle.AQ.AQSession;

import org.w3c.dom.Document;

/**
 * KQThread: Oracle AQ Queue Management 
 *
 * 
 */
public class KQThread extends Thread 
{
    private AQSession aqSession = null;
    protected boolean 		mDone      	  = false;
	/**
	 * Pause in milliseconds after an empty poll. Added to the 10 s dequeue wait, an idle cycle
	 * takes about 14 s.
	 */
	private long 			mSleepTime 	  = 4000;

	public KQThread( ) {
		try {
			this.initialize("default");
		} catch (Exception ex) {
			// Setup errors are only logged here. The thread can still start with a null session,
			// and each poll then returns no message.
			Logger.logGlobal(ex, "[ERROR] Constructing HttpDequeue");
		}
	}
	
	public KQThread( String connectionName ) {
		try {
			this.initialize(connectionName);
		} catch (Exception ex) {
			Logger.logGlobal(ex, "[ERROR] Constructing HttpDequeue");			
		}
	}

    /**
     * Obtain a Session for the queue.
     * Connection information is used. 
     * 
     * @param connectionName
     * @throws Exception
     */
	public void initialize(String connectionName) throws Exception {
        try {
            // An existing session is reused, so repeated calls do not open another connection.
            if (aqSession==null)
                aqSession = KQManager.createSession(connectionName);
        } catch (Exception ex) {
            Logger.logGlobal(ex, "[ERROR] Initializing AQ Session");
            throw ex;
        }
        if(aqSession == null) {
            Logger.logGlobal("Error creating AQ session for connection="+connectionName);
        }
    } // End of initialize

	public void run()
    {
		// Exceptions are logged and the loop goes on, so only mDone ends the thread.
		while(!mDone) {
			try {
				dequeueMessages();
            } catch (Exception e) {
                Logger.log("Exception occurred in run method of KQThread: " + e.getMessage());
            }
		}
	} // End of run

	public void handleCmd( String cmd ) {
		if ( cmd != null ) {
		    if( cmd.equals("stop") ) {
		        mDone = true;
			}
			// "restart" only stops the loop, the same as "stop". Starting the work again is up to
			// the caller.
			if( cmd.equals("restart") ) {
			    mDone = true;
			}
		}
	} // End of handleCmd

   /**
    * Method: dequeueMessages
    * Dequeue a message from queue if available and
    * convert to a string form.
    * Sleeps if there are no messages. 
    * 
    */
	private final void dequeueMessages( ) {
	    AQMessage aqm = null;
		String message = null;
	    try {
	        // Queue names always come from the "default" entry, whatever connection name the
	        // thread was built with.
	        aqm = KQManager.dequeueMessage(aqSession,"default",10);
	        if (aqm == null) {
	            Logger.log("No message.. sleep time=" + mSleepTime);
	            if(mSleepTime > 0) {
					try {
					    Thread.sleep(mSleepTime);
					}
					catch( InterruptedException ex)
					{
						Logger.log("InterruptedException occurred in dequeueMessages method of KQThread: " + ex.getMessage() );
						// An interrupt during the pause ends the run loop.
						mDone = true;
					}	    
	            }
            } else {
                message = KQManager.getMessagePayload(aqm);
                handleMessage(message);
            } 
	    } catch( Exception ex)
	    {
	        Logger.logGlobal(ex, "Exception in dequeueMessages Method of KQThread");
	    }
	} // End of dequeueMessages

	/* noinspection UnusedParameters */
	public void handleMessage( String message ) { }
	/* noinspection UnusedParameters */
	public void handleMessage( Document message ) { }

	public void commit( Connection connect ) {
	    try {
	        connect.commit();
			// The connection is closed right after the commit, so it cannot be used again.
			connect.close();
	    } catch( Exception ex) {
	        Logger.log( "DB Commit Error in commit Method of KQThread" + ex.getMessage() );
	    }
	} // End of commit
} // End of KQThread
