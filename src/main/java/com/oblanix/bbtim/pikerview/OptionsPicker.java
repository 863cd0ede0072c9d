/*
 * Drives up to three WheelViews found in the given view as a cascading option picker. setPicker
 * must run first: it looks up the wheels, loads the first with items1, the second with
 * items2.get(0) and the third with items3.get(0).get(0), and hides any wheel whose list is null.
 * When linked is true, a first-wheel selection reloads the second wheel, which in turn reloads the
 * third, through the two listeners. The label, cyclic and item methods act on the wheel fields
 * that setPicker assigns, so they need it to have run.
 */
package com.oblanix.bbtim.pikerview;

import android.view.View;

import com.oblanix.bbtim.R;

import java.util.ArrayList;

/**
 * 选项选择器
 *
 */
public class OptionsPicker<T> {
    private View view;
    /**
     * Null until setPicker looks them up by id.
     */
    private WheelView firstWheel, secondWheel, thirdWheel;
    private ArrayList<T> items1;
    private ArrayList<ArrayList<T>> items2;
    private ArrayList<ArrayList<ArrayList<T>>> items3;
    /**
     * Kept for setCurrentItems, which refreshes the child wheels only when this is true.
     */
    private boolean linked = false;
    private OnItemSelectedListener firstListener;
    private OnItemSelectedListener secondListener;

    public OptionsPicker(View view) {
        setView(view);
        this.view = view;
    }

    /**
     * @return the view
     */
    public View getView() {
        return view;
    }

    /**
     * @param view the view to set
     */
    public void setView(View view) {
        this.view = view;
    }

    public void setPicker(ArrayList<T> item) {
        setPicker(item, null, null, false);
    }

    public void setPicker(ArrayList<T> items1, ArrayList<ArrayList<T>> items2, boolean linked) {
        setPicker(items1, items2, null, linked);
    }

    public void setPicker(ArrayList<T> items1, ArrayList<ArrayList<T>> items2,
                          ArrayList<ArrayList<ArrayList<T>>> items3, boolean linked) {
        this.linked = linked;
        this.items1 = items1;
        this.items2 = items2;
        this.items3 = items3;
        // Second argument for the first wheel's adapter: 12 with one list, 8 with two, 4 with
        // three; for example, items2 set and items3 null gives 8.
        int textSize = 8;
        if (this.items3 == null) {
            textSize = 8;
        } else {
            textSize = 4;
        }
        textSize = this.items2 == null ? 12 : textSize;
        //  选项1
        firstWheel = (WheelView) view.findViewById(R.id.options1);
        firstWheel.setAdapter(new ArrayWheelAdapter<>(this.items1, textSize));// 设置为内置的适配器
        firstWheel.setCurrentItem(0);

        // 选项2
        secondWheel = (WheelView) view.findViewById(R.id.options2);
        if (this.items2 != null) {
            secondWheel.setAdapter(new ArrayWheelAdapter<>(this.items2.get(0)));// 设置为内置适配器
        }
        // Uses the first wheel's current item as the second wheel's starting index.
        secondWheel.setCurrentItem(firstWheel.getCurrentItem());

        // 选项3
        thirdWheel = (WheelView) view.findViewById(R.id.options3);
        if (this.items3 != null) {
            thirdWheel.setAdapter(new ArrayWheelAdapter<>(this.items3.get(0).get(0))); // 设置为内置适配器
        }
        thirdWheel.setCurrentItem(thirdWheel.getCurrentItem());
        // Display size is fixed at 25 on every wheel, independent of the textSize handed to the
        // first adapter.
        firstWheel.setTextSize(25);
        secondWheel.setTextSize(25);
        thirdWheel.setTextSize(25);
        //如果不设置第二个数组，则不显示，第三个也一样
        if (this.items2 == null) {
            // Hidden wheels get no adapter here but still report a current item through
            // getCurrentItems.
            secondWheel.setVisibility(View.GONE);
        }
        if (this.items3 == null) {
            thirdWheel.setVisibility(View.GONE);
        }


        // Cascades a first-wheel selection: it reloads the second wheel with items2.get(index) and
        // keeps its old position, clamped to the new sublist. It then calls secondListener so the
        // third wheel follows.
        firstListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int i1 = index;
                int i2 = 0;
                if (OptionsPicker.this.items2 != null) {
                    i2 = secondWheel.getCurrentItem();// 默认选中项
                    // Clamp example: if the second wheel sits at 5 and the new sublist has 3
                    // entries, i2 becomes 2.
                    i2 = i2 >= OptionsPicker.this.items2.get(i1).size() - 1 ? OptionsPicker.this.items2
                            .get(i1).size() - 1 : i2;
                    secondWheel.setAdapter(new ArrayWheelAdapter<>(
                            OptionsPicker.this.items2.get(i1)));// 设置为内置的适配器
                    secondWheel.setCurrentItem(i2);
                }

                if (OptionsPicker.this.items3 != null) {
                    // Called directly with the clamped i2, so the third wheel is rebuilt for the
                    // new first and second indexes.
                    secondListener.onItemSelected(i2);
                }

            }
        };

        // Rebuilds the third wheel from items3[i1][i2], clamping each index to its list's last
        // entry. It also reads items2, so items3 must only be given together with items2.
        secondListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (OptionsPicker.this.items3 != null) {
                    int i1 = firstWheel.getCurrentItem();
                    i1 = i1 >= OptionsPicker.this.items3.size() - 1 ? OptionsPicker.this.items3
                            .size() - 1 : i1;
                    int i2 = index;

                    i2 = i2 >= OptionsPicker.this.items2.get(i1)
                            .size() - 1 ? OptionsPicker.this.items2
                            .get(i1).size() - 1 : i2;

                    int i3 = thirdWheel.getCurrentItem();

                    i3 = i3 >= OptionsPicker.this.items3.get(i1).get(i2)
                            .size() - 1 ? OptionsPicker.this.items3
                            .get(i1).get(i2).size() - 1 : i3;
                    thirdWheel.setAdapter(new ArrayWheelAdapter<>(
                            OptionsPicker.this.items3.get(i1).get(i2)));
                    thirdWheel.setCurrentItem(i3);

                }

            }
        };

        // 添加联动监听
        if (items2 != null && linked) {
            // Without linked, selections never reload the other wheels, which keep the index-0
            // sublists loaded above.
            firstWheel.setOnItemSelectedListener(firstListener);
        }
        if (items3 != null && linked) {
            secondWheel.setOnItemSelectedListener(secondListener);
        }

    }

    /**
     * 设置选项的单位
     *
     * @param label1 单位
     * @param label2 单位
     * @param label3 单位
     */
    public void setLabels(String label1, String label2, String label3) {
        // A null label leaves that wheel's label unchanged.
        if (label1 != null)
            firstWheel.setLabel(label1);
        if (label2 != null)
            secondWheel.setLabel(label2);
        if (label3 != null)
            thirdWheel.setLabel(label3);
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic 是否循环
     */
    public void setCyclic(boolean cyclic) {
        firstWheel.setCyclic(cyclic);
        secondWheel.setCyclic(cyclic);
        thirdWheel.setCyclic(cyclic);
    }

    public void setCyclicAll(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        firstWheel.setCyclic(cyclic1);
        secondWheel.setCyclic(cyclic2);
        thirdWheel.setCyclic(cyclic3);
    }

    public void setSecondCyclic(boolean cyclic) {
        secondWheel.setCyclic(cyclic);
    }

    public void setThirdCyclic(boolean cyclic) {
        thirdWheel.setCyclic(cyclic);
    }


    /**
     * 返回结果
     */
    public int[] getCurrentItems() {
        // Always three entries in wheel order, hidden wheels included.
        int[] currentItems = new int[3];
        currentItems[0] = firstWheel.getCurrentItem();
        currentItems[1] = secondWheel.getCurrentItem();
        currentItems[2] = thirdWheel.getCurrentItem();
        return currentItems;
    }

    public void setCurrentItems(int option1, int option2, int option3) {
        // Reloads the child adapters first, so option2 and option3 index into the sublists chosen
        // by option1 and option2.
        if (linked) {
            refreshAdapters(option1, option2, option3);
        }

        // Without linked, these positions apply to whatever lists the wheels already hold.
        firstWheel.setCurrentItem(option1);
        secondWheel.setCurrentItem(option2);
        thirdWheel.setCurrentItem(option3);

    }

    /**
     * option1 and option2 must be valid indexes into items2 and items3, or ArrayList.get throws
     * IndexOutOfBoundsException; options 1 and 0 load items3.get(1).get(0).
     */
    private void refreshAdapters(int option1, int option2, int option3) {
        if (items2 != null) {
            secondWheel.setAdapter(new ArrayWheelAdapter<>(
                    items2.get(option1)));// 设置为内置的适配器
            secondWheel.setCurrentItem(option2);
        }

        if (items3 != null) {
            thirdWheel.setAdapter(new ArrayWheelAdapter<>(
                    items3.get(option1)
                            .get(option2)));// 设置为内置适配器
            thirdWheel.setCurrentItem(option3);
        }
    }


}
