/*
 * Fans out every event of the video manager callback interface to a list of registered listeners,
 * delivering each one on the thread whose Looper the singleton's Handler was bound to. Each
 * interface method captures its arguments as finals, posts a Runnable, and that Runnable walks
 * mCallbacks calling the same method on every listener in registration order. Adding and removing
 * listeners are posted through the same Handler, so the list changes only on that thread and only
 * between dispatches. A change requested before an event is posted is therefore applied before
 * that event is delivered. The first getInstance call must come from a thread that has a Looper,
 * because the Handler is built together with the instance.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The constructor is private and getInstance is the only place an instance is built, so every
 * event source and every listener shares one Handler and one list.
 */
final class MgrCallback implements QualerexVideoMgrCallback{
	/**
	 * Used here only as the lock object in getInstance; a string literal constant is interned, so
	 * the lock is the same object on every call.
	 */
	private static final String TAG = "MgrCallback";
	/**
	 * Created lazily on the first getInstance call and never reset, so the instance and its
	 * registered listeners last as long as the class stays loaded.
	 */
	private static MgrCallback mInstance;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the instance and
	 * throws if that thread has none. Runnables posted without delay run there in the order they
	 * were posted.
	 */
	private Handler mMainHandler = new Handler();
	/**
	 * Holds listeners in registration order with no duplicates, judged by equals. It is read and
	 * written only inside Runnables posted to mMainHandler, which is what keeps the dispatch loops
	 * from seeing changes partway through.
	 */
	LinkedList<QualerexVideoMgrCallback> mCallbacks = new LinkedList<QualerexVideoMgrCallback>();
	
	/**
	 * Kept private so that getInstance is the single way to obtain the dispatcher.
	 */
	private MgrCallback(){
		
	}
	
	/**
	 * The null check and the creation happen inside one lock. Without it, two threads could both
	 * see null and each build an instance with its own Handler and list, and listeners registered
	 * on one would never receive events sent to the other.
	 */
	public static MgrCallback getInstance(){
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new MgrCallback();
			}
		}
		return mInstance;
	}
	
	/**
	 * The add happens only when the posted Runnable runs. Events already queued before this call
	 * never reach the new listener, while events posted after it do. Calling this from inside a
	 * listener callback is allowed, because the add waits behind the dispatch that is currently
	 * running rather than changing the list mid-iteration.
	 */
	public void registerCallback(final QualerexVideoMgrCallback callback){
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The duplicate test runs on the handler thread when the Runnable executes. Two
				// back-to-back registrations of the same listener therefore still leave one entry,
				// because the second Runnable sees the first one's add.
				if(!mCallbacks.contains(callback)){
					try {
						mCallbacks.add(callback);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

	}
	
	/**
	 * The removal is queued like the add. A dispatch Runnable posted before this call still
	 * reaches the listener. remove drops the first entry equal to the argument and does nothing if
	 * there is none, so unregistering twice, or unregistering a listener that was never added,
	 * changes nothing.
	 */
	public void unregisterCallback(final QualerexVideoMgrCallback callback){
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					mCallbacks.remove(callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	
	/**
	 * The caller's thread does no more than post; listeners run later on the handler thread. A
	 * caller therefore cannot rely on any listener having reacted by the time this returns. The
	 * same holds for every forwarding method below.
	 */
	@Override
	public void createMeetingFail(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// No copy of the list is taken. registerCallback and unregisterCallback only queue
				// their changes, so neither can alter the list while this loop runs.
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						// The empty catch swallows an exception from one listener so the listeners
						// after it still receive the event. Unlike the catches in registerCallback
						// and unregisterCallback, nothing is printed.
						callback.createMeetingFail(sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	

	}

	/**
	 * The same MeetInfo reference goes to every listener, so any change one listener makes to it
	 * is visible to the listeners called after it.
	 */
	@Override
	public void createMeetingSuccess(final MeetInfo meetInfo, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.createMeetingSuccess(meetInfo, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Carries only the error code, with no cookie, so listeners cannot match this event to a
	 * particular request.
	 */
	@Override
	public void lineOff(final CRVIDEOSDK_ERR_DEF sdkErr) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.lineOff(sdkErr);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The cookie is passed through untouched, so a listener can pair this result with the request
	 * that supplied the same cookie.
	 */
	@Override
	public void loginFail(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.loginFail(sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	/**
	 * Both strings are forwarded as given. A listener that is registered after this result has
	 * been posted will not receive it, because its add is queued behind this dispatch.
	 */
	@Override
	public void loginSuccess(final String usrID, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.loginSuccess(usrID, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Follows the same post-then-loop pattern, so failure and success results for one request
	 * arrive in the order they were posted.
	 */
	@Override
	public void setDNDStatusFail(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.setDNDStatusFail(sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void setDNDStatusSuccess(final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.setDNDStatusSuccess(cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * One method carries both outcomes; listeners tell success from failure by the error code they
	 * receive.
	 */
	@Override
	public void destroyMeetingRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.destroyMeetingRslt(sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}


	/**
	 * Every listener receives the same ArrayList instance. For example, with listeners A then B,
	 * if A removes one of three meetings, B sees a list of two.
	 */
	@Override
	public void getMeetingSuccess(final ArrayList<MeetInfo> meetings, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.getMeetingSuccess(meetings, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The failure counterpart of getMeetingSuccess; its Runnable delivers only the error code and
	 * the cookie.
	 */
	@Override
	public void getMeetingFailed(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.getMeetingFailed(sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	
	}

	/**
	 * The call identifier is captured with the other two arguments, so the right call can still be
	 * identified when the Runnable runs later.
	 */
	@Override
	public void acceptCallFail(final String callID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.acceptCallFail(callID, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	@Override
	public void acceptCallSuccess(final String callID, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.acceptCallSuccess(callID, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * The call identifier, error and cookie are all held by the posted Runnable until the handler
	 * thread reaches it.
	 */
	@Override
	public void callFail(final String callID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.callFail(callID, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	@Override
	public void callSuccess(final String callID, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.callSuccess(callID, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * A listener that throws here cannot stop later listeners from learning that the hang-up
	 * failed.
	 */
	@Override
	public void hangupCallFail(final String callID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.hangupCallFail(callID, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	@Override
	public void hangupCallSuccess(final String callID, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.hangupCallSuccess(callID, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	
	}

	/**
	 * The MeetInfo reference is shared by all listeners, and the third string is forwarded exactly
	 * as received.
	 */
	@Override
	public void notifyCallAccepted(final String callID, final MeetInfo meetInfo, final String useExtDat) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyCallAccepted(callID, meetInfo, useExtDat);
					} catch (Exception e) {
					}
				}
			}
		});
	
	}

	@Override
	public void notifyCallHungup(final String callID, final String useExtDat) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyCallHungup(callID, useExtDat);
					} catch (Exception e) {
					}
				}
			}
		});
	
	}

	/**
	 * All four arguments are captured together, so each listener gets the same caller and
	 * parameter values, even if another incoming call is posted right after this one.
	 */
	@Override
	public void notifyCallIn(final String callID, final MeetInfo meetInfo, final String callerID, final String param) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyCallIn(callID, meetInfo, callerID, param);
					} catch (Exception e) {
					}
				}
			}
		});
	
	}

	/**
	 * The reason is forwarded as an error code and is not interpreted here.
	 */
	@Override
	public void notifyCallRejected(final String callID, final CRVIDEOSDK_ERR_DEF reason, final String useExtDat) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyCallRejected(callID, reason, useExtDat);
					} catch (Exception e) {
					}
				}
			}
		});
	
	}

	@Override
	public void rejectCallFail(final String callID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.rejectCallFail(callID, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public void rejectCallSuccess(final String callID, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.rejectCallSuccess(callID, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}


	/**
	 * The send identifier lets listeners tie this result to one earlier send; the dispatcher
	 * itself keeps no record of sends.
	 */
	@Override
	public void sendCmdRlst(final String sendId, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.sendCmdRlst(sendId, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	@Override
	public void sendBufferRlst(final String sendId, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.sendBufferRlst(sendId, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	/**
	 * The file name travels with the result, and its parameter list wraps onto a second line.
	 */
	@Override
	public void sendFileRlst(final String sendId, final String fileName, final CRVIDEOSDK_ERR_DEF sdkErr,
			final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.sendFileRlst(sendId, fileName, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}


	/**
	 * The two ints are copied into each Runnable, so every progress event keeps its own numbers.
	 * For example, calls with 100, 200 and 300 of 300 queue three Runnables that deliver 100, 200
	 * and 300 in that order, even if the handler thread was busy while they were posted.
	 */
	@Override
	public void sendProgress(final String sendId, final int sendedLen, final int totalLen, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.sendProgress(sendId, sendedLen, totalLen, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	@Override
	public void cancelSendRlst(final String sendId, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.cancelSendRlst(sendId, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	/**
	 * The source user and the data strings are forwarded as received; no filtering or parsing
	 * happens here.
	 */
	@Override
	public void notifyCmdData(final String sourceUserId, final String data) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyCmdData(sourceUserId, data);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	@Override
	public void notifyBufferData(final String sourceUserId, final String data) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyBufferData(sourceUserId, data);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	/**
	 * Both file name strings are forwarded unchanged; whatever happens to the temporary file is up
	 * to the listeners.
	 */
	@Override
	public void notifyFileData(final String sourceUserId, final String tmpFile, final String orgFileName) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyFileData(sourceUserId, tmpFile, orgFileName);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	/**
	 * Has one argument, so listeners learn only which send was cancelled.
	 */
	@Override
	public void notifyCancelSend(final String sendId) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyCancelSend(sendId);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	/**
	 * As with getMeetingSuccess, the UserStatus list is one shared instance, so changes made by an
	 * earlier listener reach the later ones.
	 */
	@Override
	public void getUserStatusRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final ArrayList<UserStatus> userStatus, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.getUserStatusRslt(sdkErr, userStatus, cookie);
					} catch (Exception e) {
					}
				}
			}
		});
	
	}

	/**
	 * Each status push becomes its own posted Runnable, so bursts of updates reach listeners one
	 * by one, in arrival order.
	 */
	@Override
	public void notifyUserStatus(final UserStatus uStatus) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyUserStatus(uStatus);
					} catch (Exception e) {
					}
				}
			}
		});
	
	}

	/**
	 * Start and stop results each use their own method, so a listener can follow the push state by
	 * the order in which these events arrive.
	 */
	@Override
	public void startStatusPushRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.startStatusPushRslt(sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}

	@Override
	public void stopStatusPushRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.stopStatusPushRslt(sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}
	/**
	 * The invite identifier, error and cookie are captured as finals for delivery on the handler
	 * thread.
	 */
	@Override
	public void callMorePartyRslt(final  String inviteID, final CRVIDEOSDK_ERR_DEF sdkErr,final String cookie){
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.callMorePartyRslt(inviteID, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}
	
	@Override
	public void cancelCallMorePartyRslt(final  String inviteID, final CRVIDEOSDK_ERR_DEF sdkErr,final String cookie){
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.cancelCallMorePartyRslt(inviteID, sdkErr, cookie);
					} catch (Exception e) {
					}
				}
			}
		});

	}
	
	/**
	 * The enum status is forwarded as is; no state about invites is kept in this class.
	 */
	@Override
	public void notifyCallMorePartyStatus(final String inviteID, final INVITE_STATUS status) {
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(QualerexVideoMgrCallback callback : mCallbacks){
					try {
						callback.notifyCallMorePartyStatus(inviteID, status);
					} catch (Exception e) {
					}
				}
			}
		});

	}
	/**
	 * There are no arguments to capture, yet delivery is still deferred to the handler thread
	 * rather than made during this call.
	 */
	@Override
	public void notifyTokenWillExpire()
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.notifyTokenWillExpire();
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	/**
	 * Success and failure for an invite come through separate methods that both use the same
	 * queue, so their relative order matches the order they were posted.
	 */
	@Override
	public void inviteSuccess(final String inviteID, final String cookie)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.inviteSuccess(inviteID, cookie);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	@Override
	public void inviteFail(final String inviteID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.inviteFail(inviteID, sdkErr, cookie);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	/**
	 * Shares the same queue as the invite itself, so a cancel result posted after an invite result
	 * is delivered after it.
	 */
	@Override
	public void cancelInviteSuccess(final String inviteID, final String cookie)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.cancelInviteSuccess(inviteID, cookie);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	@Override
	public void cancelInviteFail(final String inviteID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.cancelInviteFail(inviteID, sdkErr, cookie);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	/**
	 * Accept outcomes use the same dispatch path as every other event, so listeners need no
	 * locking of their own for them.
	 */
	@Override
	public void acceptInviteSuccess(final String inviteID, final String cookie)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.acceptInviteSuccess(inviteID, cookie);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	@Override
	public void acceptInviteFail(final String inviteID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.acceptInviteFail(inviteID, sdkErr, cookie);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	
	/**
	 * The reject outcomes mirror the accept pair above, taking the same arguments and using the
	 * same delivery.
	 */
	@Override
	public void rejectInviteSuccess(final String inviteID, final String cookie)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.rejectInviteSuccess(inviteID, cookie);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	@Override
	public void rejectInviteFail(final String inviteID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.rejectInviteFail(inviteID, sdkErr, cookie);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	
	/**
	 * The inviter's identifier and extra data are captured together, so every listener sees the
	 * same pair.
	 */
	@Override
	public void notifyInviteIn(final String inviteID, final String inviterUsrID, final String usrExtDat)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.notifyInviteIn(inviteID, inviterUsrID, usrExtDat);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	/**
	 * The extra data string is passed through untouched to each listener.
	 */
	@Override
	public void notifyInviteAccepted(final String inviteID, final String usrExtDat)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.notifyInviteAccepted(inviteID, usrExtDat);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	/**
	 * The reason travels as an error code, the same type the failure results use.
	 */
	@Override
	public void notifyInviteRejected(final String inviteID, final CRVIDEOSDK_ERR_DEF reason, final String usrExtDat)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.notifyInviteRejected(inviteID, reason, usrExtDat);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}
	/**
	 * The last forwarding method; like every one before it, it hands the event to each listener
	 * once, in registration order.
	 */
	@Override
	public void notifyInviteCanceled(final String inviteID, final CRVIDEOSDK_ERR_DEF reason, final String usrExtDat)
	{
	    mMainHandler.post(new Runnable() {
            
            @Override
            public void run() {
                for(QualerexVideoMgrCallback callback : mCallbacks){
                    try {
                        callback.notifyInviteCanceled(inviteID, reason, usrExtDat);
                    } catch (Exception e) {
                    }
                }
            }
        });
	}


}
