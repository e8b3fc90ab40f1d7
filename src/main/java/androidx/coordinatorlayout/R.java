package androidx.coordinatorlayout;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int coordinatorLayoutStyle = 2130968922;

    public static final int keylines = 2130969209;

    public static final int layout_anchor = 2130969226;

    public static final int layout_anchorGravity = 2130969227;

    public static final int layout_behavior = 2130969228;

    public static final int layout_dodgeInsetEdges = 2130969277;

    public static final int layout_insetEdge = 2130969287;

    public static final int layout_keyline = 2130969288;

    public static final int statusBarBackground = 2130969658;

    private attr() {
    }
  }

  public static final class id {
    public static final int bottom = 2131361905;

    public static final int end = 2131362028;

    public static final int left = 2131362210;

    public static final int none = 2131362307;

    public static final int right = 2131362356;

    public static final int start = 2131362457;

    public static final int top = 2131362515;

    private id() {
    }
  }

  public static final class style {
    public static final int Widget_Support_CoordinatorLayout = 2131952791;

    private style() {
    }
  }

  public static final class styleable {
    public static final int CoordinatorLayout_keylines = 0;

    public static final int CoordinatorLayout_statusBarBackground = 1;

    public static final int[] CoordinatorLayout;

    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

    public static final int[] CoordinatorLayout_Layout;

    public static final int CoordinatorLayout_Layout_layout_anchor = 1;

    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static final int CoordinatorLayout_Layout_layout_behavior = 3;

    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static final int CoordinatorLayout_Layout_layout_keyline = 6;

    static {
      int[] arrayOfInt = new int[2];
      arrayOfInt[0] = 2130969209;
      arrayOfInt[1] = 2130969658;
      CoordinatorLayout = arrayOfInt;
      arrayOfInt = new int[7];
      arrayOfInt[0] = 16842931;
      arrayOfInt[1] = 2130969226;
      arrayOfInt[2] = 2130969227;
      arrayOfInt[3] = 2130969228;
      arrayOfInt[4] = 2130969277;
      arrayOfInt[5] = 2130969287;
      arrayOfInt[6] = 2130969288;
      CoordinatorLayout_Layout = arrayOfInt;
    }

    private styleable() {
    }
  }
}
