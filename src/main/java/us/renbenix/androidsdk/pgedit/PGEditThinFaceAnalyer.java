/*
 * Works out two pairs of points for a face-thinning warp, one pair for each side of the lower
 * face, from just the two eye centres and the mouth centre. The nested PGEditFeatures class
 * derives mouth-area, side-of-face and blush points from those three points. execCalc must run
 * before the src, dst and edge getters are read, because those fields are only filled in by that
 * call. It builds a square face box from the eye spacing and rotates its corners by the eye-line
 * tilt. It then rotates the side-of-face points about anchors near the mouth to get the source
 * points, shifts each one inward to get the destination points, and returns everything as one
 * key=value string.
 */
package us.renbenix.androidsdk.pgedit;

public class PGEditThinFaceAnalyer {

    public static class SizeType
    {
        public double width;
        public double height;
    }

    public static class PointType
    {
        public double x;
        public double y;
    }

    /**
     * A box is its top-left corner plus a width and height, in the same screen coordinates as the
     * eye points.
     */
    public static class RectType
    {
        public PointType point = new PointType();
        public SizeType size = new SizeType();
    }

    public static class DoublePoint
    {
        public double x;
        public double y;
    }

    /**
     * The four points made here are replaced whenever getMouthPoint fills an instance.
     */
    public static class MouthPoint {
        public DoublePoint leftTop;
        public DoublePoint rightTop;
        public DoublePoint leftBottom;
        public DoublePoint rightBottom;

        public MouthPoint() {
            leftTop = new DoublePoint();
            rightTop = new DoublePoint();
            leftBottom = new DoublePoint();
            rightBottom = new DoublePoint();
        }
    }

    /**
     * The four corners are private, but nosePosition in the outer class writes them directly,
     * which Java allows for nested classes.
     */
    public static class NoseType
    {
        private PointType leftTop;
        private PointType rightTop;

        private PointType leftBottom;
        private PointType rightBottom;

        public NoseType()
        {
            leftTop = new PointType();
            rightTop = new PointType();
            leftBottom = new PointType();
            rightBottom = new PointType();
        }

        public PointType getLeftBottom() {
            return leftBottom;
        }

        public PointType getLeftTop() {
            return leftTop;
        }

        public PointType getRightBottom() {
            return rightBottom;
        }

        public PointType getRightTop() {
            return rightTop;
        }

        public void setLeftBottom(PointType leftBottom) {
            this.leftBottom = leftBottom;
        }

        public void setLeftTop(PointType leftTop) {
            this.leftTop = leftTop;
        }

        public void setRightBottom(PointType rightBottom) {
            this.rightBottom = rightBottom;
        }

        public void setRightTop(PointType rightTop) {
            this.rightTop = rightTop;
        }
    }

    /**
     * Holds the points derived by exec. Every point field is created once in the constructor and
     * overwritten in place on each exec call, so any reference taken earlier sees the new values.
     */
    public static class PGEditFeatures
    {
        private static final double FEATURES_PI = 3.1415926535897932384626433832795;
        private static final double FEATURES_PI_HALF = 3.1415926535897932384626433832795 / 2;
        private static final double MOUTH_POINT_ANGLE = 29.618;

        //眼睛、嘴巴的坐标
        private DoublePoint leftEye; //左侧眼睛坐标位置
        private DoublePoint rightEye; //右侧眼睛坐标位置
        private DoublePoint mouth; //嘴巴坐标位置
        private DoublePoint mouthLeftTop;
        private DoublePoint mouthRightTop;
        private DoublePoint mouthLeftBottom;
        private DoublePoint mouthRightBottom;

        //下巴左侧点
        private DoublePoint leftFace;

        //下巴右侧点
        private DoublePoint rightFace;

        //左侧腮红坐标位置
        private DoublePoint leftBlush;

        //右侧腮红坐标位置
        private DoublePoint rightBlush;



        int miLEyeX;
        int miLEyeY;
        int miREyeX;
        int miREyeY;
        int miMX;
        int miMY;
        public void SetLeftEyeX(int miLEyeX) {
            this.miLEyeX = miLEyeX;
        }

        public void SetLeftEyeY(int miLEyeY) {
            this.miLEyeY = miLEyeY;
        }


        public void SetMouthX(int miMX) {
            this.miMX = miMX;
        }

        public void SetMouthY(int miMY) {
            this.miMY = miMY;
        }

        public void SetRightEyeX(int miREyeX) {
            this.miREyeX = miREyeX;
        }

        public void SetRightEyeY(int miREyeY) {
            this.miREyeY = miREyeY;
        }

        /**
         * Plots only the outline of a circle into a row-major pixel array whose stride is the
         * width. It steps 0.1 degree at a time, about 3600 samples, and skips any sample that
         * falls outside the array. Example: x=10, y=10, radius=5 at 0 degrees sets colorArray[15 +
         * 10*width].
         */
        public void drawCircle(int[] colorArray, int m_nWidth, int  m_nHeight, int x, int y , int radius, int color)
        {
            for( float degree = 0; degree < 360; degree += 0.1)
            {
                double radian = FEATURES_PI*degree/180;
                int xi = (int)Math.round(x + radius * Math.cos(radian));
                int yi = (int)Math.round(y + radius * Math.sin(radian));
                if( xi >= 0 && yi >= 0 && xi <  m_nWidth && yi <  m_nHeight )
                {
                    colorArray[xi+yi* m_nWidth] = color;
                }
            }
        }

        public PGEditFeatures()
        {
            leftEye = new DoublePoint();
            rightEye = new DoublePoint();
            mouth = new DoublePoint();

            mouthLeftTop = new DoublePoint();
            mouthRightTop = new DoublePoint();
            mouthLeftBottom = new DoublePoint();
            mouthRightBottom = new DoublePoint();

            leftFace = new DoublePoint();
            rightFace = new DoublePoint();

            leftBlush = new DoublePoint();
            rightBlush = new DoublePoint();
        }

        /**
         * 面部特征信息计算
         * @param fLEyeX   左眼中心点X坐标(UI界面坐标)
         * @param fLEyeY   左眼中心点Y坐标(UI界面坐标)
         * @param fREyeX   右眼中心点X坐标(UI界面坐标)
         * @param fREyeY   右眼中心点Y坐标(UI界面坐标)
         * @param fMX     嘴巴中心点X坐标(UI界面坐标)
         * @param fMY     嘴巴中心点Y坐标(UI界面坐标)
         */
        public void exec( double fLEyeX,  double fLEyeY,  double fREyeX,  double fREyeY,  double fMX,  double fMY)
        {
            //标记眼睛中心点位置
            leftEye.x  =  fLEyeX;
            // The inputs are copied into the shared point objects, so results handed out earlier
            // change as well.
            leftEye.y  =  fLEyeY;
            rightEye.x = fREyeX;
            rightEye.y = fREyeY;
            mouth.x = fMX;
            mouth.y = fMY;

            // 标记鼻头
            double disLeft2Right =  Math.sqrt((rightEye.x-leftEye.x)*(rightEye.x-leftEye.x)+(rightEye.y-leftEye.y)*(rightEye.y-leftEye.y));
            // Most lengths below scale from half the eye distance, so the result grows with face
            // size. For eyes at (100,200) and (200,200), disHalfLeft2Right is 50.
            double disHalfLeft2Right = disLeft2Right*0.5;
            double disNose2Mid = disHalfLeft2Right/1.618;
            // acos only yields 0..π, so the next line gives the angle the sign of the vertical eye
            // offset. This is positive when the right eye is lower in screen coordinates, where y
            // grows downward. If the two eyes coincide, the distance is 0 and the angle becomes
            // NaN.
            double angle = Math.acos((rightEye.x-leftEye.x)/disLeft2Right);
            if(leftEye.y > rightEye.y)  { angle = -angle; }
            // This is the true midpoint of the eyes, (150,200) in the example.
            double xMidPoint = rightEye.x - disLeft2Right*0.5*Math.cos(angle);
            double yMidPoint = rightEye.y - disLeft2Right*0.5*Math.sin(angle);
            double disMid2Mouth =  Math.sqrt((xMidPoint-mouth.x)*(xMidPoint-mouth.x)+(yMidPoint-mouth.y)*(yMidPoint-mouth.y));
            // Moves from the mouth back toward the eyes by 0.78 of the eye-mid-to-mouth distance,
            // perpendicular to the eye line. With the mouth at (150,300), the distance is 100 and
            // the point lands at (150,222).
            double xVirualPoint = mouth.x - (0.78) *(disMid2Mouth*Math.cos(FEATURES_PI_HALF+angle));
            double yVirualPoint = mouth.y - (0.78) *(disMid2Mouth*Math.sin(FEATURES_PI_HALF+angle));

            //标记嘴巴
            double angelUp = angle-2.067726471422722;
            // The four points lie on a circle of radius disHalfLeft2Right*0.5 (25 in the example)
            // around the virtual point. They are placed at fixed offsets from the eye-line angle.
            mouthLeftTop.x   = xVirualPoint+disHalfLeft2Right*0.5*Math.cos(angelUp);
            mouthLeftTop.y   = yVirualPoint+disHalfLeft2Right*0.5*Math.sin(angelUp);

            angelUp = angle-1.033863235711361;
            mouthRightTop.x   = xVirualPoint+disHalfLeft2Right*0.5*Math.cos(angelUp);
            mouthRightTop.y   = yVirualPoint+disHalfLeft2Right*0.5*Math.sin(angelUp);

            // 2.067726471422722 is exactly twice 1.033863235711361, so the two lower points mirror
            // the two upper points across the eye line.
            double angleDown = angle+2.067726471422722;
            mouthLeftBottom.x = xVirualPoint+disHalfLeft2Right*0.5*Math.cos(angleDown);
            mouthLeftBottom.y = yVirualPoint+disHalfLeft2Right*0.5*Math.sin(angleDown);

            angleDown = angle+1.033863235711361;
            mouthRightBottom.x = xVirualPoint+disHalfLeft2Right*0.5*Math.cos(angleDown);
            mouthRightBottom.y = yVirualPoint+disHalfLeft2Right*0.5*Math.sin(angleDown);

            //下巴坐标的计算
            double disCenter2Face = disNose2Mid/1.618;
            // Steps outward from the left eye along the eye line by
            // (disHalfLeft2Right/1.618)/1.618, about 19.1 in the example. It then drops by the
            // eye-mid-to-mouth distance perpendicular to the eye line, giving leftFace at about
            // (80.9,300).
            double xTempPoint =  leftEye.x - disCenter2Face*Math.cos(angle);
            double yTempPoint =  leftEye.y - disCenter2Face*Math.sin(angle);
            leftFace.x = xTempPoint - disMid2Mouth*Math.cos((FEATURES_PI_HALF-angle));
            leftFace.y = yTempPoint + disMid2Mouth*Math.sin((FEATURES_PI_HALF-angle));

            //左侧腮红的坐标
            double disEye2Blush = 1.618*Math.sqrt((xMidPoint-xVirualPoint)*(xMidPoint-xVirualPoint)+(yMidPoint-yVirualPoint)*(yMidPoint-yVirualPoint));
            // The offset is 1.618 times the distance from the eye midpoint to the virtual point
            // (about 35.6 in the example). It is taken perpendicular to the eye line below each
            // eye, so leftBlush is about (100,235.6).
            leftBlush.x = leftEye.x - disEye2Blush*Math.cos((FEATURES_PI_HALF -angle));
            leftBlush.y = leftEye.y + disEye2Blush*Math.sin((FEATURES_PI_HALF -angle));
            //右侧腮红的坐标
            rightBlush.x = rightEye.x - disEye2Blush*Math.cos((FEATURES_PI_HALF-angle));
            rightBlush.y = rightEye.y + disEye2Blush*Math.sin((FEATURES_PI_HALF -angle));

            //下巴坐标
            xTempPoint =  rightEye.x + disCenter2Face*Math.cos(angle);
            // This mirrors the left side, outward past the right eye, giving about (219.1,300) in
            // the example.
            yTempPoint =  rightEye.y + disCenter2Face*Math.sin(angle);
            rightFace.x = xTempPoint - disMid2Mouth*Math.cos((FEATURES_PI_HALF-angle));
            rightFace.y = yTempPoint + disMid2Mouth*Math.sin((FEATURES_PI_HALF-angle));
        }

        public void executeFaceLift()
        {

        }

        public void executeBigEye()
        {

        }

        /**
         * The returned wrapper points at the live internal objects, so a later exec call changes
         * what it holds.
         */
        public MouthPoint getMouthPoint() {
            MouthPoint mouthPoint = new MouthPoint();
            mouthPoint.leftTop = mouthLeftTop;
            mouthPoint.rightTop = mouthRightTop;
            mouthPoint.leftBottom = mouthLeftBottom;
            mouthPoint.rightBottom = mouthRightBottom;
            return mouthPoint;
        }

        public DoublePoint getLeftFacePoint() {
            return leftFace;
        }

        public DoublePoint getRightFacePoint() {
            return rightFace;
        }

        public DoublePoint getLeftBlushPoint()
        {
            return  leftBlush;
        }
        public DoublePoint getRightBlushPoint()
        {
            return rightBlush;
        }
    }

    /**
     * These four getters return null until execCalc has run.
     */
    public PointType leftSrcThinFacePosition() {
        return m_leftSrcThinFacePosition;
    }

    public PointType leftDstThinFacePosition() {
        return m_leftDstThinFacePosition;
    }

    public PointType RightSrcThinFacePosition() {
        return m_rightSrcThinFacePosition;
    }

    public PointType rightDstThinFacePosition() {
        return m_rightDstThinFacePosition;
    }

    public double edgeRadius() {
        return m_fEdgeRadius;
    }

    /**
     * This is a fixed value, and it is not the strength written into the message by
     * execCalcDstThinFace.
     */
    public float edgeStrong() {
        return 0.15f;
    }

    /**
     * Stores the given point objects without copying them, so the caller's later changes show up
     * in the next execCalc. The level starts at 80, which is read as a percentage.
     */
    public PGEditThinFaceAnalyer(PointType leftEyePosition, PointType rightPosition, PointType mouthPosition)
    {
        m_leftEyePosition = leftEyePosition;
        m_rightEyePosition = rightPosition;
        m_mouthPosition = mouthPosition;
        mFeatures = new PGEditFeatures();
        m_fThinFaceLevel = 80.0f;
    }

    /**
     * execCalc replaces this box with its own, unless one eye sits exactly at (0,0).
     */
    public void setFaceRect(RectType faceRect) {
        this.m_faceRect = faceRect;
    }

    public void setMouthPosition(PointType mouthPosition) {
        this.m_mouthPosition = mouthPosition;
    }

    public void setLeftEyePosition(PointType leftEyePosition) {
        this.m_leftEyePosition = leftEyePosition;
    }

    public void setRightPosition(PointType rightPosition) {
        this.m_rightEyePosition = rightPosition;
    }

    public void setThinFaceLevel(float thinFaceLevel) {
        this.m_fThinFaceLevel = thinFaceLevel;
    }

    /**
     * The order matters. FaceAndDegree needs the box from execCalcFaceRect, and the destination
     * step reads the source points that execCalcSrcThinFace stores.
     */
    public String execCalc() {
        execCalcFaceRect();
        execCalcSrcThinFace();

        return execCalcDstThinFace();
    }

    /**
     * Copies the values of the four points around the virtual mouth point into a fresh object, so
     * the result does not change on later runs. Before any execCalc call, all of them are 0.
     */
    public NoseType nosePosition() {
        NoseType noseType = new NoseType();
        if (null != mFeatures) {
            MouthPoint mouthPoint = mFeatures.getMouthPoint();
            noseType.leftTop.x = mouthPoint.leftTop.x;
            noseType.leftTop.y = mouthPoint.leftTop.y;
            noseType.leftBottom.x = mouthPoint.leftBottom.x;
            noseType.leftBottom.y = mouthPoint.leftBottom.y;
            noseType.rightTop.x = mouthPoint.rightTop.x;
            noseType.rightTop.y = mouthPoint.rightTop.y;
            noseType.rightBottom.x = mouthPoint.rightBottom.x;
            noseType.rightBottom.y = mouthPoint.rightBottom.y;
        }

        return noseType;
    }

    PointType m_leftEyePosition;
    PointType m_rightEyePosition;
    PointType m_mouthPosition;
    RectType m_faceRect;
    /**
     * This is read as a percent in execCalcDstThinFace, where it is multiplied by 0.01.
     */
    double m_fThinFaceLevel;

    PointType m_leftSrcThinFacePosition;
    PointType m_leftDstThinFacePosition;
    PointType m_rightSrcThinFacePosition;
    PointType m_rightDstThinFacePosition;
    /**
     * This is set only by execCalcDstThinFace, and is 0 before that.
     */
    double m_fEdgeRadius;

    PGEditFeatures mFeatures;

    private static final double PI_VALUE = 3.1415926535897932384626433832795;
    private static final double PI_VALUE_2 = PI_VALUE / 2;

    /**
     * Rotates the four face-box corners about the left eye by the eye-line angle, using the
     * standard rotation x' = cx + dx·cos − dy·sin, y' = cy + dy·cos + dx·sin. The results go into
     * the caller's four points. If either eye is exactly (0,0), it returns at once and leaves
     * those points untouched.
     */
    private void FaceAndDegree(PointType leftTopInputPoint, PointType rightTopInputPoint, PointType leftBottomInputPoint, PointType rightBottomInputPoint) {

        double fFaceRadian = faceRadian();
        //设置最终的新坐标
        PointType leftEyePosition = m_leftEyePosition;
        PointType rightPosition = m_rightEyePosition;
        if(PointEqualToPoint(leftEyePosition,new PointType()) || PointEqualToPoint(rightPosition, new PointType()))
        {
            return;
        }
        // If the box was never set and execCalcFaceRect returned early, this is null.
        RectType faceRectIn = m_faceRect;

        double xt = faceRectIn.point.x;
        double yt = faceRectIn.point.y;
        double  widtht = faceRectIn.size.width;
        double heightt = faceRectIn.size.height;

        //上下左右边的矩形距离
        double xRoundLeft = xt;
        double yRoundTop = yt;
        double xRoundRight = xt + widtht;
        double yRoundBottom = yt + heightt;

        //左上角
        double xNewPosition1 = leftEyePosition.x+(xRoundLeft - leftEyePosition.x)*Math.cos(fFaceRadian)-(yRoundTop - leftEyePosition.y)*Math.sin(fFaceRadian);
        double yNewPosition1 = leftEyePosition.y+(yRoundTop - leftEyePosition.y)*Math.cos(fFaceRadian)+(xRoundLeft - leftEyePosition.x)*Math.sin(fFaceRadian);

        //右上角
        double xNewPosition2 = leftEyePosition.x+(xRoundRight - leftEyePosition.x)*Math.cos(fFaceRadian)-(yRoundTop - leftEyePosition.y)*Math.sin(fFaceRadian);
        double yNewPosition2 = leftEyePosition.y+(yRoundTop - leftEyePosition.y)*Math.cos(fFaceRadian)+(xRoundRight - leftEyePosition.x)*Math.sin(fFaceRadian);

        //左下角
        double xNewPosition3 = leftEyePosition.x+(xRoundLeft - leftEyePosition.x)*Math.cos(fFaceRadian)-(yRoundBottom - leftEyePosition.y)*Math.sin(fFaceRadian);
        double yNewPosition3 = leftEyePosition.y+(yRoundBottom - leftEyePosition.y)*Math.cos(fFaceRadian)+(xRoundLeft - leftEyePosition.x)*Math.sin(fFaceRadian);

        //右下角
        double xNewPosition4 = leftEyePosition.x+(xRoundRight - leftEyePosition.x)*Math.cos(fFaceRadian)-(yRoundBottom - leftEyePosition.y)*Math.sin(fFaceRadian);
        double yNewPosition4 = leftEyePosition.y+(yRoundBottom - leftEyePosition.y)*Math.cos(fFaceRadian)+(xRoundRight - leftEyePosition.x)*Math.sin(fFaceRadian);

        // With a level face the angle is 0 and the corners are unchanged. The example box gives
        // (30,130), (270,130), (30,370) and (270,370).
        leftTopInputPoint.x = xNewPosition1; leftTopInputPoint.y = yNewPosition1;
        rightTopInputPoint.x = xNewPosition2; rightTopInputPoint.y = yNewPosition2;
        leftBottomInputPoint.x = xNewPosition3; leftBottomInputPoint.y = yNewPosition3;
        rightBottomInputPoint.x = xNewPosition4; rightBottomInputPoint.y = yNewPosition4;
    }

    /**
     * This is an exact double comparison, so only a point exactly at the given coordinates counts
     * as equal.
     */
    private boolean PointEqualToPoint(PointType point1, PointType point2) {
        if(point1.x == point2.x && point1.y == point2.y) {
            return true;
        }
        return false;
    }
    private double distance( PointType p1, PointType p2)
    {
        return Math.sqrt( (p1.x-p2.x)*(p1.x-p2.x) + (p1.y-p2.y)*(p1.y-p2.y) );
    }

    /**
     * Computes the destination points by moving each source point toward the other side, and
     * records the edge radius. It then builds the result string from key=value pairs joined by
     * ";", with each point written as "x,y".
     */
    private String execCalcDstThinFace() {
        PointType leftEyePosition = m_leftEyePosition;
        PointType rightPosition = m_rightEyePosition;
        PointType mouthPosition = m_mouthPosition;

        PointType leftTopSrcThinFacePosition = leftSrcThinFacePosition();
        PointType rightBottomSrcThinFacePosition = RightSrcThinFacePosition();

        // faceCenter is halfway between the eye midpoint and the mouth. With eyes (100,200) and
        // (200,200) and mouth (150,300), it is (150,250).
        PointType eyeCenter = pointMake((rightPosition.x-leftEyePosition.x)*0.5+leftEyePosition.x, (rightPosition.y-leftEyePosition.y)*0.5+leftEyePosition.y);
        PointType faceCenter = pointMake((mouthPosition.x-eyeCenter.x)*0.5+eyeCenter.x, (mouthPosition.y-eyeCenter.y)*0.5+eyeCenter.y);
        double fLeftDistance = distance(leftEyePosition, faceCenter);
        double fRightDistance = distance(rightPosition, faceCenter);
        double fEdgeRadius = distance(mouthPosition, faceCenter);


        // The radius is 1.5 times the mean of the three distances to the face centre. In the
        // example that is 1.5 × (70.71 + 70.71 + 50) / 3 ≈ 95.71.
        fEdgeRadius = 1.5*((fLeftDistance + fRightDistance+fEdgeRadius)/3);

        // This uses only the horizontal eye gap, so 100 gives 25.
        double fEyeRadius = 0.25*(rightPosition.x-leftEyePosition.x);

        double fLX = -1.0;
        double fLY = -1.0;
        double fRX = -1.0;
        double fRY = -1.0;
        double fFixedRadian = faceRadian();
        // The horizontal shift in both branches is radius × level% × 0.96, which is 95.71 × 0.8 ×
        // 0.96 ≈ 73.5 in the example. Only the vertical shift depends on the tilt r.
        if(fFixedRadian>0)
        {
            double fValue = 0.0;
            fValue = fFixedRadian;
            //上下交换，
            fFixedRadian = (Math.PI/2-fFixedRadian) + (Math.PI/180.0f)*10.0f;//+10度
            fValue = (fValue+(Math.PI/180)*10);
            fLX = fEdgeRadius*(m_fThinFaceLevel*0.01)*0.96;
            // 1/tan(π/2 − r + 10°) equals tan(r − 10°), so the left point moves down by fLX·tan(r
            // − 10°). The right point moves up by fRX·tan(r + 10°).
            fLY = fLX/Math.tan(fFixedRadian);
            fRX = fEdgeRadius*(m_fThinFaceLevel*0.01)*0.96;
            fRY = fRX*Math.tan(fValue);

            m_leftDstThinFacePosition = pointMake(leftTopSrcThinFacePosition.x+fLX,leftTopSrcThinFacePosition.y+fLY);
            m_rightDstThinFacePosition = pointMake(rightBottomSrcThinFacePosition.x - fRX, rightBottomSrcThinFacePosition.y - fRY);
        } else {
            double fValue = 0.0;
            fValue = -fFixedRadian;
            // With v = −r, the left point moves up by fLX·tan(v + 10°). fRY works out to fRX·tan(v
            // − 10°).
            fFixedRadian = fValue +(Math.PI/180.0f)*10.0f;//+10度
            fValue = (Math.PI/2-fValue)+(Math.PI/180)*10;
            fLX = fEdgeRadius*(m_fThinFaceLevel*0.01)*0.96;
            fLY = fLX*Math.tan(fFixedRadian);
            fRX = fEdgeRadius*(m_fThinFaceLevel*0.01)*0.96;
            // For a level face (v = 0), fLY ≈ 73.5 × 0.176 ≈ 12.96 and fRY ≈ −12.96. The left
            // source point at about (58.8,316.7) goes to about (132.3,303.7). The right source
            // point at about (241.2,316.7) goes to about (167.7,303.7).
            fRY = fRX/Math.tan(fValue);

            m_leftDstThinFacePosition = pointMake(leftTopSrcThinFacePosition.x+fLX,(leftTopSrcThinFacePosition.y-fLY));
            m_rightDstThinFacePosition = pointMake(rightBottomSrcThinFacePosition.x - fRX, rightBottomSrcThinFacePosition.y + fRY);
        }
        //记录半径
        m_fEdgeRadius = fEdgeRadius;
        // The eye strength and both edge strengths are written as fixed numbers. Both edge radii
        // use the same recorded value.
        StringBuilder PGEditThinMessage = new StringBuilder();
        PGEditThinMessage.append("leftEyePos=");
        PGEditThinMessage.append(m_leftEyePosition.x).append(",").append(m_leftEyePosition.y);
        PGEditThinMessage.append(";rightEyePos=");
        PGEditThinMessage.append(m_rightEyePosition.x).append(",").append(m_rightEyePosition.y);
        PGEditThinMessage.append(";eyeStrong=").append(0.0);
        PGEditThinMessage.append(";eyeRadius=").append(fEyeRadius);
        // 左侧
        PGEditThinMessage.append(";leftEdgeSrcPos=");
        PGEditThinMessage.append(leftTopSrcThinFacePosition.x).append(",").append(leftTopSrcThinFacePosition.y);
        PGEditThinMessage.append(";leftEdgeDstPos=").append(m_leftDstThinFacePosition.x).append(",").append(m_leftDstThinFacePosition.y);
        PGEditThinMessage.append(";leftEdgeRadius=").append(m_fEdgeRadius);
        PGEditThinMessage.append(";leftEdgeStrong=").append(0.1);
        // 右侧
        PGEditThinMessage.append(";rightEdgeSrcPos=");
        PGEditThinMessage.append(rightBottomSrcThinFacePosition.x).append(",").append(rightBottomSrcThinFacePosition.y);
        PGEditThinMessage.append(";rightEdgeDstPos=").append(m_rightDstThinFacePosition.x).append(",").append(m_rightDstThinFacePosition.y);
        PGEditThinMessage.append(";rightEdgeRadius=").append(m_fEdgeRadius);
        PGEditThinMessage.append(";rightEdgeStrong=").append(0.1);
        return PGEditThinMessage.toString();
    }
    /**
     * Builds a square box whose side is 2.4 times the horizontal eye gap. It starts 0.7 of that
     * gap left of and above the left eye. For eyes at x=100 and x=200, that gives (30,130) with a
     * side of 240.
     */
    private void execCalcFaceRect() {
        PointType leftEyePosition = m_leftEyePosition;
        PointType rightPosition = m_rightEyePosition;
        if(PointEqualToPoint(leftEyePosition,new PointType())|| PointEqualToPoint(rightPosition, new PointType()))
        {
            return;
        }

        // Only the horizontal gap is used, so the vertical offset also comes from it. If the right
        // eye is left of the left eye, the width and height come out negative.
        double fDistance = rightPosition.x-leftEyePosition.x;

        double x = leftEyePosition.x-fDistance*0.7;
        double y = leftEyePosition.y-fDistance*0.7;
        double width =  fDistance*2.4;
        double height = fDistance*2.4;


        m_faceRect = rectMake(x, y, width, height);
    }
    /**
     * Runs PGEditFeatures first, because the side-of-face points used below come from that call.
     */
    private void execCalcSrcThinFace() {
        //计算左右源坐标
        if( mFeatures != null ) {
            PointType leftEyePosition = m_leftEyePosition;
            PointType rightPosition = m_rightEyePosition;
            PointType mouthPosition = m_mouthPosition;
            mFeatures.exec(leftEyePosition.x, leftEyePosition.y,rightPosition.x, rightPosition.y, mouthPosition.x, mouthPosition.y);

            PointType leftMouth = mouthPosition;

            PointType leftTopPosition = new PointType();
            PointType rightTopPosition = new PointType();
            PointType leftBottomPosition = new PointType();
            PointType rightBottomPosition = new PointType();

            //计算旋转后的脸部矩形四角坐标
            FaceAndDegree(leftTopPosition, rightTopPosition, leftBottomPosition, rightBottomPosition);

            //切割点坐标
            //横坐标
            double imageXLeftTop =  0.5*(leftMouth.x - leftBottomPosition.x);
            // Each anchor lies halfway between the mouth and a lower box corner. In the example
            // both offsets are 60 across and 35 down, which places the anchors at (90,335) and
            // (210,335).
            double imageYLeftTop =  0.5*(leftBottomPosition.y - leftMouth.y);

            double imageXRightTop = 0.5*(rightBottomPosition.x - leftMouth.x);
            double imageYRightTop = 0.5*(rightBottomPosition.y - leftMouth.y);

            //脸部坐标位置
            PointType leftFacePosition = leftFacePosition();
            PointType rightFacePosition = rightFacePosition();

            //脸部在图片上的相对坐标
            PointType leftFacePointImage = pointMake( leftMouth.x-imageXLeftTop, leftMouth.y+imageYLeftTop );
            PointType rightFacePointImage= pointMake( leftMouth.x+imageXRightTop, leftMouth.y+imageYRightTop );

            //变成y = x的新坐标系面部标注的点
            //左侧点
            double radian = -(Math.PI/4);
            double xLeftNew = (leftFacePointImage.x+(leftFacePosition.x-leftFacePointImage.x)*Math.cos(radian)-(leftFacePosition.y-leftFacePointImage.y)*Math.sin(radian));
            double yLeftNew = (leftFacePointImage.y+(leftFacePosition.y-leftFacePointImage.y)*Math.cos(radian)+(leftFacePosition.x-leftFacePointImage.x)*Math.sin(radian));
            double xRightImageNew = (rightFacePointImage.x+(rightFacePosition.x-rightFacePointImage.x)*Math.cos(-radian)-(rightFacePosition.y-rightFacePointImage.y)*Math.sin(-radian));
            double yRightImageNew = (rightFacePointImage.y+(rightFacePosition.y-rightFacePointImage.y)*Math.cos(-radian)+(rightFacePosition.x-rightFacePointImage.x)*Math.sin(-radian));

            m_leftSrcThinFacePosition = pointMake( xLeftNew, yLeftNew );
            m_rightSrcThinFacePosition = pointMake( xRightImageNew, yRightImageNew );
            // Writes the two source points to standard output on every run.
            System.out.println("fLX:" + (xLeftNew) + ", fLY:" + yLeftNew + "fRX:" + xRightImageNew + "fRY:" + yRightImageNew);
        }
    }

    /**
     * Returns asin(dy/distance), which lies in −π/2..π/2 and is positive when the right eye is
     * lower on screen. Coinciding eyes give 0/0, which is NaN.
     */
    private double faceRadian()  {
        PointType leftEyePosition = m_leftEyePosition;
        PointType rightPosition = m_rightEyePosition;

        double fRadian = 0.0f;

        double fEyeDistanceX = rightPosition.x-leftEyePosition.x;
        double fEyeDistanceY = rightPosition.y-leftEyePosition.y;

        fRadian = Math.asin(fEyeDistanceY/Math.sqrt(fEyeDistanceX*fEyeDistanceX+fEyeDistanceY*fEyeDistanceY));

        return fRadian;
    }

    /**
     * Returns a fresh copy, so changing it does not move the stored points in PGEditFeatures.
     */
    private PointType leftFacePosition() {
        PointType leftFacePoint = new PointType();
        if(mFeatures!=null)
        {
            leftFacePoint = pointMake(mFeatures.getLeftFacePoint().x, mFeatures.getLeftFacePoint().y);
        }
        return leftFacePoint;
    }
    private PointType rightFacePosition() {
        PointType rightFacePoint = new PointType();
        if(mFeatures!=null) {
            rightFacePoint = pointMake(mFeatures.getRightFacePoint().x, mFeatures.getRightFacePoint().y);
        }
        return rightFacePoint;
    }

    private PointType pointMake(double x, double y)  {
        PointType  point = new PointType();
        point.x = x;
        point.y = y;
        return point;
    }

    private RectType rectMake(double x, double y, double width, double height) {
        RectType rectType = new RectType();
        rectType.point.x = x;
        rectType.point.y = y;
        rectType.size.width = width;
        rectType.size.height = height;
        return rectType;
    }
}
