/*
 * Turns a TablePacket into list rows. The packet works like a cursor: setIndex picks the current
 * row before any field is read. Each row view is created by reflection from the generic class. A
 * freshly built row gets a hidden action strip as its second child, and the row's product type,
 * two config values and its buy/sell direction decide which strip entries show. Listeners from
 * setPacketWithListeners are wired onto those entries by index, and setHighlight picks the row
 * whose strip getView shows. With a HoldItemClick, a per-row touch listener reports horizontal
 * swipes back through it, and setAmountMap supplies the amount state for ChicangItemView rows.
 */
package com.wellebex.trade.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.TradeSysConfig;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.home.inter.HoldItemClick;
import com.wellebex.trade.home.view.ChicangItemView;
import com.wellebex.trade.query.view.DataSetTableView;
import com.wellebex.trade.query.view.NavigationView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureDataSetTableAdapter<T extends DataSetTableView> extends BaseAdapter {

    protected NavigationView navigationView;
    /**
     * Holds the row that the latest getView call built or reused. Each call overwrites it, so it
     * only describes the current call's row.
     */
    T rowView;
    private Context context;
    /**
     * When true, getItem returns 1 for the position just past the last packet row, but getCount
     * does not count that position.
     */
    private boolean showExtraRow = false;
    /**
     * Cursor-style source. Every field read below is preceded by a setIndex call for the row being
     * read.
     */
    private TablePacket packet;
    private View.OnClickListener itemClickListener;
    /**
     * These button fields hold the buttons of the most recently inflated strip; earlier rows keep
     * their own button instances.
     */
    private Button priceAdjustButton;
    private Button withdrawButton;
    private Button fanShouButton;
    private Button spareButton;
    private Button doOptionButton;
    private Button stopProfitLossButton;
    private Button giveUpOptionButton;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private Class<T> viewClass;
    private String label;
    private Map<Integer, String> titles;
    /**
     * isSelected tests membership here, and the two deselect methods remove from it.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * -1 means no selected row; the deselect methods never remove this position.
     */
    private int selectedPosition = -1;
    private List<View.OnClickListener> buttonListeners = new ArrayList<View.OnClickListener>();
    /**
     * Read once when the adapter is created; when true, futures rows show the back-hand entry.
     */
    private boolean needBackhand = HsConfiguration.getInstance().getParamConfig().getBoolean("need_backhand_function");
    /**
     * The down coordinates are shared by every row's touch listener, so an ACTION_DOWN on any row
     * overwrites them for all rows.
     */
    int downX;
    /**
     * The strip inflated most recently; each row keeps its own strip as child 1.
     */
    private View buttonStrip;
    int downY;

    /**
     * Without a HoldItemClick, touchSlop stays 0 and getView attaches no touch listener.
     */
    public FutureDataSetTableAdapter(Context context, Class<T> clazz) {
        this.context = context;
        this.viewClass = clazz;
    }

    public FutureDataSetTableAdapter(Context context, Class<T> clazz, HoldItemClick holdItemClick) {
        this.context = context;
        this.viewClass = clazz;
        this.holdItemClick = holdItemClick;
        // Uses the system's scaled touch slop as the swipe threshold in the row touch listener.
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * A null map becomes an empty map, so later lookups simply find no amount. Keys are the
     * normalized upper-case contract code joined with the entrust_bs value, as getView builds
     * them.
     */
    public void setAmountMap(Map<String, Double> amountMap) {
        if (amountMap == null) {
            this.amountMap = new HashMap<String, Double>();
        } else {
            this.amountMap = amountMap;
        }
    }

    public void deselectRow(int position, T secondaryTableView) {
        // The current selectedPosition is never deselected through this method.
        if (position == this.selectedPosition) {
            return;
        }

        // A boxed Integer makes the call use remove(Object), which removes by value, rather than
        // remove(int), which removes by index. For example, removing position 3 from [3] must not
        // try to remove index 3.
        Integer boxed = new Integer(position);
        if (this.selectedPositions.contains(boxed)) {
            this.selectedPositions.remove(boxed);
        }

        if (secondaryTableView == null) {
            return;
        }
    }

    /**
     * Follows the same steps as deselectRow.
     */
    public void deselectRowOfView(int position, T secondaryTableView) {
        if (position == this.selectedPosition) {
            return;
        }

        Integer boxed = new Integer(position);
        if (this.selectedPositions.contains(boxed)) {
            this.selectedPositions.remove(boxed);
        }

        if (secondaryTableView == null) {
            return;
        }
    }

    public boolean isSelected(int position) {
        // The int autoboxes, so contains compares positions by value.
        return this.selectedPositions.contains(position);
    }

    @Override
    public int getCount() {
        // With no packet the adapter reports zero rows, so a list asks for no row views until a
        // packet is set.
        if (this.packet == null) {
            return 0;
        }

        return this.packet.getRowCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the shared packet moved to that row, not a separate row object, so a later
        // setIndex by any caller changes what it reads. With 3 rows: positions 0 to 2 give the
        // packet, position 3 gives 1 only if showExtraRow is set, and position 4 gives null.
        if (position < this.packet.getRowCount()) {
            this.packet.setIndex(position);
            return this.packet;
        }

        if (position == this.packet.getRowCount() && showExtraRow) {
            return 1;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // never reuse a NavigationView as a row; create a new view instead
        if (convertView instanceof NavigationView) {
            convertView = null;
        }

        // Fresh row: build the view, append the strip as child 1, and choose which entries it
        // shows. The strip starts GONE, and the highlight check below may show it.
        if (convertView == null) {
            rowView = createItemView(this.context);
            // Vertical orientation stacks the strip under the row's own content.
            rowView.setOrientation(LinearLayout.VERTICAL);
            buttonStrip = LayoutInflater.from(this.context).inflate(R.layout.futureccviewhlinyout, null);
            // 得到button的layout，处理position的问题；
            fanShouButton = (Button) buttonStrip.findViewById(R.id.fanshoubutton);
            // Each button is tagged with its row position. The listeners bound below are shared by
            // all rows, so the tag is what ties a click to a row.
            fanShouButton.setTag(position);
            stopProfitLossButton = (Button) buttonStrip.findViewById(R.id.zhiyingsunbutton);
            stopProfitLossButton.setTag(position);

            doOptionButton = (Button) buttonStrip.findViewById(R.id.dooptionbutton);
            doOptionButton.setTag(position);
            giveUpOptionButton = (Button) buttonStrip.findViewById(R.id.giveupoptionbutton);
            giveUpOptionButton.setTag(position);
            // 改价
            priceAdjustButton = (Button) buttonStrip.findViewById(R.id.gaijia_btn);
            priceAdjustButton.setTag(position);
            // 撤单
            withdrawButton = (Button) buttonStrip.findViewById(R.id.withdraw_btn);
            withdrawButton.setTag(position);
            withdrawButton.setTextColor(Color.WHITE);
            // 找到各个button对应的layout；进行显隐藏切换
            LinearLayout fanShouLayout = (LinearLayout) buttonStrip.findViewById(R.id.futureccviewfanshoubutton);
            LinearLayout stopProfitLossLayout = (LinearLayout) buttonStrip.findViewById(R.id.futureccviewzhiyingsunbutton);
            LinearLayout doOptionLayout = (LinearLayout) buttonStrip.findViewById(R.id.futureccviewdooption);
            LinearLayout giveUpOptionLayout = (LinearLayout) buttonStrip.findViewById(R.id.futureccviewgiveupoption);
            LinearLayout priceAdjustLayout = (LinearLayout) buttonStrip.findViewById(R.id.gaijia_ll);
            LinearLayout withdrawLayout = (LinearLayout) buttonStrip.findViewById(R.id.withdraw_ll);
            new TradeSysConfig(this.context).load();

            // Points the cursor at this row before its fields are read.
            packet.setIndex(position);
            // 合约代码；
            String contractCode = packet.getString("contract_code");
            // 商品期货品种类型；
            String productType = packet.getString("futu_product_type");
            // With no product type and a code without '&', code length decides the type. A
            // 6-character code such as AB2406 becomes "1"; a 7-character code becomes "2".
            if (Tool.isEmpty(productType) && contractCode != null && !contractCode.contains("&")) {
                if (contractCode.length() <= 6) {
                    productType = "1";
                } else {
                    productType = "2";
                }
            }
            // Reached only when the type was empty and the code is null or contains '&'. Code
            // length then chooses between the futures and options layouts.
            if (Tool.isEmpty(productType)) {
                if (contractCode.length() <= 6) {// 金融期货
                    // 对回手的设置可显隐
                    if (needBackhand) {
                        fanShouLayout.setVisibility(View.VISIBLE);
                    } else {
                        fanShouLayout.setVisibility(View.GONE);
                    }
                    doOptionLayout.setVisibility(View.GONE);
                    giveUpOptionLayout.setVisibility(View.GONE);
                    // 对止盈止损的设置可显隐
                    String url = HsConfiguration.getInstance().getParamConfig().getString("stop_profit_loss_url");
                    if (Tool.isEmpty(url)) {
                        stopProfitLossLayout.setVisibility(View.GONE);
                    } else {
                        stopProfitLossLayout.setVisibility(View.VISIBLE);
                    }
                } else {// 金融期权
                    fanShouLayout.setVisibility(View.GONE);
                    stopProfitLossLayout.setVisibility(View.GONE);
                    doOptionLayout.setVisibility(View.GONE);
                    giveUpOptionLayout.setVisibility(View.GONE);
                }
            } else if ("1".equals(productType)) {
                if (needBackhand) {
                    fanShouLayout.setVisibility(View.VISIBLE);
                } else {
                    fanShouLayout.setVisibility(View.GONE);
                }
                doOptionLayout.setVisibility(View.GONE);
                giveUpOptionLayout.setVisibility(View.GONE);
                // 对止盈止损的设置可显隐
                String url = HsConfiguration.getInstance().getParamConfig().getString("stop_profit_loss_url");
                if (Tool.isEmpty(url)) {
                    stopProfitLossLayout.setVisibility(View.GONE);
                } else {
                    stopProfitLossLayout.setVisibility(View.VISIBLE);
                }
            } else if ("2".equals(productType)) {
                fanShouLayout.setVisibility(View.GONE);
                stopProfitLossLayout.setVisibility(View.GONE);
                // 只有买入才有行权按钮
                int optionVisibility = "买入".equals(packet.getString("entrust_bs")) ? View.VISIBLE : View.GONE;
                doOptionLayout.setVisibility(optionVisibility);
                giveUpOptionLayout.setVisibility(optionVisibility);
            }

            // buttonListeners holds up to five entries; a missing one binds nothing. Index 0 is
            // back-hand, 2 stop-profit/loss, 3 exercise and 4 give-up. Each listener is bound to
            // both the layout and its button, so either target fires it.
            if (buttonListeners.size() > 0 && buttonListeners.get(0) != null) {
                fanShouLayout.setOnClickListener(buttonListeners.get(0));
                fanShouButton.setOnClickListener(buttonListeners.get(0));
            }
            if (buttonListeners.size() > 1 && buttonListeners.get(1) != null) {
                // 暂不处理；
            }
            if (buttonListeners.size() > 2 && buttonListeners.get(2) != null) {
                stopProfitLossLayout.setOnClickListener(buttonListeners.get(2));
                stopProfitLossButton.setOnClickListener(buttonListeners.get(2));
            }
            if (buttonListeners.size() > 3 && buttonListeners.get(3) != null) {
                doOptionLayout.setOnClickListener(buttonListeners.get(3));
                doOptionButton.setOnClickListener(buttonListeners.get(3));
            }
            if (buttonListeners.size() > 4 && buttonListeners.get(4) != null) {
                giveUpOptionLayout.setOnClickListener(buttonListeners.get(4));
                giveUpOptionButton.setOnClickListener(buttonListeners.get(4));
            }
            // The strip carries the row position as its tag, like its buttons.
            buttonStrip.setTag(position);
            // 附加到cc view上，并隐藏
            rowView.addView(buttonStrip);
            buttonStrip.setVisibility(View.GONE);

            // 如果布局显示，则高亮显示；
            if ((this.highlightPosition == position) && this.highlighted) {
                rowView.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                rowView.getChildAt(1).setVisibility(View.GONE);
            }
            // Price-adjust and withdraw entries are hidden on every freshly built row.
            priceAdjustLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
        } else {
            // A recycled row already has its strip as child 1. Only the highlighted row has its
            // entries recomputed; any other row just hides the strip.
            rowView = (T) convertView;
            // 如果布局显示，则高亮显示；
            if ((this.highlightPosition == position) && this.highlighted) {
                RelativeLayout futureRow = (RelativeLayout) rowView.getChildAt(1).findViewById(R.id.future_row);
                // Marks the highlighted row's strip area with the selected-row color.
                futureRow.setBackgroundColor(ColorUtils.getSelectedRowColor());
                rowView.getChildAt(1).setVisibility(View.VISIBLE);
                LinearLayout fanShouLayout = (LinearLayout) rowView.getChildAt(1).findViewById(R.id.futureccviewfanshoubutton);
                LinearLayout stopProfitLossLayout = (LinearLayout) rowView.getChildAt(1).findViewById(R.id.futureccviewzhiyingsunbutton);
                LinearLayout doOptionLayout = (LinearLayout) rowView.getChildAt(1).findViewById(R.id.futureccviewdooption);
                LinearLayout giveUpOptionLayout = (LinearLayout) rowView.getChildAt(1).findViewById(R.id.futureccviewgiveupoption);
                LinearLayout priceAdjustLayout = (LinearLayout) rowView.getChildAt(1).findViewById(R.id.gaijia_ll);
                LinearLayout withdrawLayout = (LinearLayout) rowView.getChildAt(1).findViewById(R.id.withdraw_ll);

                // The recycled row may belong to a different packet row, so the cursor is moved to
                // this position before reading.
                this.packet.setIndex(position);
                // 合约代码；
                String contractCode = this.packet.getString("contract_code");
                String productType;
                if (Tool.isEmpty(this.packet.getString("futu_product_type")) && contractCode != null && !contractCode.contains("&")) {
                    if (contractCode.length() <= 6) {
                        productType = "1";
                    } else {
                        productType = "2";
                    }
                }
                // Unlike the fresh-row path, this branch reads futu_product_type straight from the
                // packet. Any row with an empty type lands here whatever its code, and code length
                // alone chooses futures or options.
                if (Tool.isEmpty(this.packet.getString("futu_product_type"))) {
                    if (contractCode.length() <= 6) {// 金融期货
                        futureRow.setVisibility(View.VISIBLE);
                        // 对回手的设置可显隐
                        if (needBackhand) {
                            fanShouLayout.setVisibility(View.VISIBLE);
                        } else {
                            fanShouLayout.setVisibility(View.GONE);
                        }
                        doOptionLayout.setVisibility(View.GONE);
                        giveUpOptionLayout.setVisibility(View.GONE);
                        // 对止盈止损的设置可显隐
                        String url = HsConfiguration.getInstance().getParamConfig().getString("stop_profit_loss_url");
                        if (Tool.isEmpty(url)) {
                            stopProfitLossLayout.setVisibility(View.GONE);
                        } else {
                            stopProfitLossLayout.setVisibility(View.VISIBLE);
                        }
                    } else {// 金融期权
                        // In this path future_row itself is also hidden, together with every
                        // entry.
                        futureRow.setVisibility(View.GONE);
                        fanShouLayout.setVisibility(View.GONE);
                        stopProfitLossLayout.setVisibility(View.GONE);
                        doOptionLayout.setVisibility(View.GONE);
                        giveUpOptionLayout.setVisibility(View.GONE);
                    }
                } else if ("1".equals(this.packet.getString("futu_product_type"))) {
                    futureRow.setVisibility(View.VISIBLE);
                    if (needBackhand) {
                        fanShouLayout.setVisibility(View.VISIBLE);
                    } else {
                        fanShouLayout.setVisibility(View.GONE);
                    }
                    doOptionLayout.setVisibility(View.GONE);
                    giveUpOptionLayout.setVisibility(View.GONE);
                    // 对止盈止损的设置可显隐
                    String url = HsConfiguration.getInstance().getParamConfig().getString("stop_profit_loss_url");
                    if (Tool.isEmpty(url)) {
                        stopProfitLossLayout.setVisibility(View.GONE);
                    } else {
                        stopProfitLossLayout.setVisibility(View.VISIBLE);
                    }
                } else if ("2".equals(this.packet.getString("futu_product_type"))) {
                    // 只有买入才有行权按钮
                    if ("买入".equals(this.packet.getString("entrust_bs"))) {
                        futureRow.setVisibility(View.VISIBLE);
                        fanShouLayout.setVisibility(View.GONE);
                        stopProfitLossLayout.setVisibility(View.GONE);
                        doOptionLayout.setVisibility(View.VISIBLE);
                        giveUpOptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Only future_row is hidden here; the four entries keep whatever
                        // visibility the recycled strip already had.
                        futureRow.setVisibility(View.GONE);
                    }
                }
            } else {
                // A row that is not highlighted hides its whole strip.
                rowView.getChildAt(1).setVisibility(View.GONE);
            }
        }

        // Both paths end by moving the cursor to this row before binding.
        this.packet.setIndex(position);
        String name = this.packet.getString("contract_code").toUpperCase();

        if (rowView instanceof ChicangItemView) {
            // The amount key is the normalized upper-case code followed by the direction string
            // taken from entrust_bs.
            String code = Tool.normalizeCode(this.packet.getString("contract_code").toUpperCase());
            String direction = this.packet.getString("entrust_bs");
            // With no map, or no value for the key, the row shows the no-amount state with 0.0.
            if (this.amountMap == null || this.amountMap.get(code + direction) == null) {
                ((ChicangItemView) rowView).setAmountState(false, 0.0, this.highlighted, this.highlightPosition);
            } else {
                double amount = 0;
                if (this.amountMap.containsKey(code + direction) && this.amountMap.get(code + direction) != null) {
                    amount = this.amountMap.get(code + direction);
                }

                ((ChicangItemView) rowView).setAmountState(hasNonZeroAmount(code + direction), amount, this.highlighted,
                        this.highlightPosition);
            }
            // Only ChicangItemView rows get bindData here; this method gives other row types no
            // data.
            rowView.bindData(this.packet, position);
        }
        // The row's tag holds its position, like the strip and its buttons.
        rowView.setTag(position);

        // getView sets a new listener on every call and replaces the old one on a reused row, so
        // the captured position always matches this call's row.
        if (holdItemClick != null) {
            rowView.setOnTouchListener(new View.OnTouchListener() {
                private boolean isMove = false;
                private boolean select = false;
                private boolean flags;
                private boolean down;
                // Runs 500 ms after a qualifying horizontal move. With flags clear it marks a
                // selection, otherwise a move; either one makes the next UP or CANCEL report the
                // row through setClick.
                private Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!flags) {
                            select = true;
                        } else {
                            isMove = true;
                        }
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event, so the row's own click handling never
                    // receives them.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getX();
                            downY = (int) event.getY();
                            down = true;
                            flags = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int dx = Math.abs((int) event.getX() - downX);
                            int dy = Math.abs((int) event.getY() - downY);
                            // Vertical and equal moves count as scrolling; for example dx 4 with
                            // dy 4 cancels any pending runnable.
                            if (Math.abs(dy) >= Math.abs(dx)) {
                                down = false;
                                v.removeCallbacks(runnable);
                            } else {
                                down = true;
                                // Here dx > dy, so maxDelta equals dx. With a slop of 16: dx 3 sets
                                // flags, dx 10 clears it, and dx 20 with flags clear posts the
                                // runnable. Exactly 5 or exactly the slop changes nothing.
                                int maxDelta = Math.max(dx, dy);
                                // 太快 移动的话 不让滑动
                                if (maxDelta < 5) {
                                    flags = true;
                                }
                                if ((maxDelta > 5 && maxDelta < touchSlop)) {
                                    flags = false;
                                }
                                // 滑动 按钮就显示
                                if (maxDelta > touchSlop && down && !flags) {
                                    // Later moves may queue the runnable again; removeCallbacks
                                    // drops every pending copy.
                                    v.postDelayed(runnable, 500);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // flags is set first, so a runnable that still runs after this release
                            // marks a move rather than a selection.
                            flags = true;
                            if (isMove) {
                                // A recorded move is reported once and then cleared together with
                                // the down state.
                                holdItemClick.setClick(position);
                                isMove = false;
                                down = false;
                            } else {
                                if (select) {
                                    select = false;
                                    holdItemClick.setClick(position);
                                }
                                // Drops a pending runnable when the finger lifts before 500 ms
                                // have passed.
                                v.removeCallbacks(runnable);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
        return rowView;
    }

    /**
     * 使用反射创建行视图；
     */
    @SuppressWarnings("unchecked")
    public T createItemView(Context context) {
        // getConstructor finds only public constructors, so viewClass needs a public constructor
        // taking a single Context. Any reflection failure is printed and leaves null as the
        // result.
        T view = null;
        try {
            Constructor<T> constructor = viewClass.getConstructor(Context.class);
            view = constructor.newInstance(context);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setPacket(TablePacket packet) {
        // Notifying makes the list call getCount and getView again against the new packet.
        this.packet = packet;
        notifyDataSetChanged();
    }

    public void setPacketWithHandler(TablePacket packet, Handler handler) {
        this.packet = packet;
        notifyDataSetChanged();
    }

    /**
     * 给View中的button设置监听器；
     */
    public void setPacketWithListeners(TablePacket packet, View.OnClickListener listener, String label,
                                       List<View.OnClickListener> buttonListeners) {
        this.packet = packet;
        this.itemClickListener = listener;
        this.label = label;
        // Replaces the whole list; getView reads what it holds of indices 0 to 4.
        this.buttonListeners = buttonListeners;
        // Listeners are bound only when a row is freshly built, so a recycled row keeps the
        // listeners it was built with.
        notifyDataSetChanged();
    }

    public void setPacketWithCheckListener(TablePacket packet, CompoundButton.OnCheckedChangeListener listener) {
        this.packet = packet;
        this.checkedChangeListener = listener;
        // Logs every row's contract code and leaves the cursor on the last row; getView moves the
        // index again before each read. With zero rows nothing is logged.
        for (int i = 0; i < packet.getRowCount(); i++) {
            packet.setIndex(i);
            HsLog.debug("tradeData", packet.getString("contract_code") + "     position=" + i);
        }

        notifyDataSetChanged();
    }

    public void setPacketWithClickListener(TablePacket packet, View.OnClickListener listener) {
        this.packet = packet;
        this.itemClickListener = listener;
        notifyDataSetChanged();
    }

    public NavigationView getNavigationView() {
        return this.navigationView;
    }

    public Map<Integer, String> getTitles() {
        return this.titles;
    }

    public void setTitles(Map<Integer, String> titles) {
        this.titles = titles;
    }

    private Map<String, Double> amountMap;

    /**
     * Only stores the values and does not notify the list, so shown rows change only when getView
     * next runs.
     */
    public void setHighlight(int position, boolean highlight) {
        this.highlightPosition = position;
        this.highlighted = highlight;
    }

    /**
     * Starts at 0, but highlighted starts false, so no row is highlighted until setHighlight is
     * called.
     */
    private int highlightPosition;
    private boolean highlighted = false;

    // HoldItemClick
    HoldItemClick holdItemClick;
    private int touchSlop;

    public boolean hasNonZeroAmount(String stockCode) {
        // Returns false for no map or an empty key. Otherwise it looks up the upper-cased key,
        // treats a missing key as 0, and lets Tool.isZero decide. For example, a stored 2.0 gives
        // true and an absent key gives false.
        if (this.amountMap != null && !Tool.isEmpty(stockCode)) {
            Map<String, Double> amountMap = Collections.synchronizedMap(this.amountMap);
            double amount = 0;
            if (amountMap != null && amountMap.containsKey(stockCode.toUpperCase())) {
                amount = amountMap.get(stockCode.toUpperCase());
            }
            return !Tool.isZero(amount);
        }

        return false;
    }

}
