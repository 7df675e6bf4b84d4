/*
 * Draws a vertical board of groupNum pipe groups and animates a ball down one random route through
 * them. Each group has two top nodes and three lower nodes, valued 5p+1 to 5p+5 for group p, and
 * nodeOf turns a value back into screen coordinates. The user drags the ball to the entry node
 * above the board. Releasing it there makes getDecision fill decisions with one node value per
 * row. InteralThread then moves the ball through those nodes every 20 ms while onDraw recolours
 * the pipes joining consecutive decisions. The UI thread and the background thread both read and
 * write the ball and decisions.
 */
package com.dramevik.diary.activity.decision;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dramevik.diary.utils.DisplayUtil;

import java.util.Random;

/**
 * 画分叉点
 */
public class DecisionView extends View {

    /**
     * Started once from init when the view is constructed, and told to stop in
     * onDetachedFromWindow.
     */
    private InteralThread thread;

    private float downX,downY;//点击坐标

    private int startHeight = DisplayUtil.dip2px(100);//开始高度
    private int height = DisplayUtil.dip2px(24);//管道高度
    private int pointHeight = DisplayUtil.dip2px(12);//节点高度(就是竖线)
    private int width = DisplayUtil.dip2px(150);//管道底宽度
    private int groupNum = 7;//有多少组管道
    /**
     * Position, speed and progress of the ball; the touch handling on the UI thread and
     * InteralThread both write to it.
     */
    private BallModel ball = new BallModel();
    private int cursor = 0;

    public int pipeColor = 0xffff9ab7;//管道颜色
    public int decisionPipeColor = 0xff0000ff;//决策
    /**
     * getDecision fills it with groupNum*2 = 14 node values, two per group: index 2p holds a top
     * node of group p and index 2p+1 one of that group's lower nodes.
     */
    public int[] decisions;// A/B 每一组，A/B最终的柱形下标

    /**
     * True only between an ACTION_DOWN that lands within 10 dp of the ball and the next ACTION_UP.
     */
    private boolean drag = false;

    public DecisionView(Context context) {
        this(context,null);
    }

    public DecisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        if(thread == null){
            thread = new InteralThread();
            thread.start();
        }
        // It holds all zeros until the first release, and no node value is 0, so no pipe is
        // highlighted before then.
        decisions = new int[groupNum*2];
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(pipeColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtil.dip2px(10));

        cursor = 0;

        int marginHeight = height;

        int top = startHeight;
        Path path = new Path();
        for(int p = 0;p < groupNum;p ++){
            // drawPanelBegin works only from startHeight, so each call draws the same entry
            // strokes above group 0.
            drawPanelBegin(canvas,path,paint);
            for(int i = 0;i < 5;i ++){
                //开始画管道
                drawPanel(canvas,p,i,top,paint,path);
            }
            // Each group takes two pipe heights: its top nodes sit at top and its lower nodes at
            // top + height, so the next group's top nodes land at top + 2*height.
            top += marginHeight * 2;

        }
        // Drawn last so the ball sits above the pipes.
        drawBall(canvas,paint);
    }

    private void drawBall(Canvas canvas,Paint paint){
        // This leaves the paint black, but onDraw creates a new Paint each frame, so the next
        // frame starts from pipeColor again.
        paint.setColor(0xFF000000);
        canvas.drawCircle(ball.x,ball.y,ball.ballRadius,paint);
    }

    /**
     * 画开始前的路
     * @param paint
     */
    private void drawPanelBegin(Canvas canvas,Path path,Paint paint){
        // The entry node sits one pipe height above the board at the horizontal centre, and the
        // two strokes run from it down to group 0's top-left and top-right nodes at startHeight.
        // Each stroke end is moved in by half a node height so it meets the end of a node's
        // vertical segment.
        int panelTop = startHeight - height;

        int fromX = getWidth()/2;
        paint.setStyle(Paint.Style.STROKE);
        path.reset();
        int toX = (getWidth() - width)/2;
        int toY = panelTop + height;
        path.moveTo(fromX,panelTop + pointHeight/2);
        path.lineTo(toX,toY - pointHeight/2);
        canvas.drawPath(path,paint);

        fromX = getWidth()/2;
        paint.setStyle(Paint.Style.STROKE);
        path.reset();
        toX = (getWidth() + width)/2;
        toY = panelTop + height;
        path.moveTo(fromX,panelTop + pointHeight/2);
        path.lineTo(toX,toY - pointHeight/2);
        canvas.drawPath(path,paint);

        int cx,cy;
        paint.setStyle(Paint.Style.FILL);

        //画竖线 +竖点
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cx = fromX;
            cy = panelTop;
            canvas.drawLine(cx, cy - pointHeight, cx, cy + pointHeight, paint);
            canvas.drawRoundRect(cx - DisplayUtil.dip2px(15), cy - pointHeight - DisplayUtil.dip2px(8), cx + DisplayUtil.dip2px(15), cy - pointHeight + DisplayUtil.dip2px(8), DisplayUtil.dip2px(8), DisplayUtil.dip2px(8), paint);
        }else{
            cx = fromX;
            cy = panelTop;
            canvas.drawCircle(cx, cy, DisplayUtil.dip2px(5), paint);
        }
    }

    /**
     * 绘制管道
     * @param canvas
     * @param paint
     * @param i
     * @param top
     */
    private void drawPanel(Canvas canvas,int p, int i, int top, Paint paint, Path path){

        // True for the two top-row nodes (i of 0 or 1); the lower-row nodes have i from 2 to 4.
        boolean firstItem = i < 2 ? true : false;

        paint.setStyle(Paint.Style.STROKE);
        // index1 = 5p + i + 1 is the value a decision must equal for pipe i to light. For example,
        // p = 1 and i = 3 give index1 = 9.
        int index = p*2;
        int index1 = p*5 + i + 1;
        // the two decision slots compared for this pipe
        int index2 = index;
        int index3 = index + 1;
        // Pipes from a lower node (i > 1) lead into the next group, so they compare slots 2p+1 and
        // 2p+2 instead of 2p and 2p+1.
        if(i > 1){
            index2 = index3;
            index3 = index + 2;
        }
        int fromX,toX;
        int panelBottom = 0;
        // For i of 0, the top-left node has value 5p+1. Stroke A leads to the lower-left node
        // (5p+3) and stroke B to the lower-centre node (5p+4). Example: for p = 0, decisions
        // starting {1, 4} light B and not A.
        if(i == 0){
            fromX = (getWidth() - width)/2;
            panelBottom = top;
            if(firstItem){
                //A
                path.reset();
                toX = getWidth()/2 - width;
                int panelTop = panelBottom + height;
                path.moveTo(fromX,panelBottom + pointHeight/2);
                path.lineTo(toX,panelTop - pointHeight/2);
                if(decisions[index2] == index1 && decisions[index3] == index1+2){
                    paint.setColor(decisionPipeColor);
                }else{
                    paint.setColor(pipeColor);
                }
                canvas.drawPath(path,paint);
                //B
                path.reset();
                fromX = (getWidth() - width)/2;
                toX = getWidth()/2;
                int bottom = panelBottom + height;
                path.moveTo(fromX,panelBottom + pointHeight/2);
                path.lineTo(toX,bottom - pointHeight/2);
                if(decisions[index2] == index1 && decisions[index3] == index1+3){
                    paint.setColor(decisionPipeColor);
                }else{
                    paint.setColor(pipeColor);
                }
                canvas.drawPath(path,paint);
            }
        }else if(i == 1){//C
            // For i of 1, the top-right node has value 5p+2. Stroke C leads to the lower centre
            // (5p+4) and stroke D to the lower right (5p+5).
            fromX = (getWidth() + width)/2;
            toX = getWidth()/2;
            path.reset();
            panelBottom = top;
            int panelTop = top + height;
            path.moveTo(fromX,panelBottom + pointHeight/2);
            path.lineTo(toX,panelTop - pointHeight/2);
            if(decisions[index2] == index1 && decisions[index3] == index1+2){
                paint.setColor(decisionPipeColor);
            }else{
                paint.setColor(pipeColor);
            }
            canvas.drawPath(path,paint);
            //D
            fromX = (getWidth() + width)/2;
            toX = getWidth()/2 + width;
            path.reset();
            panelBottom = top;
            int bottom = top + height;
            path.moveTo(fromX, panelBottom + pointHeight/2);
            path.lineTo(toX,bottom - pointHeight/2);
            if(decisions[index2] == index1 && decisions[index3] == index1+3){
                paint.setColor(decisionPipeColor);
            }else{
                paint.setColor(pipeColor);
            }
            canvas.drawPath(path,paint);
        }else if(i == 2){ //E
            // For i of 2, the lower-left node has value 5p+3. Its single stroke E leads to the
            // next group's top-left node (5p+6), so E lights when the next slot holds this value
            // plus 3.
            fromX = getWidth()/2 - width;
            panelBottom = top + height;
            // The last group has no group below it, so its lower nodes get no outgoing strokes.
            // This check also keeps index3 = 2p+2, which is 14 for p = 6, inside decisions.
            if(p != groupNum -1) {
                path.reset();
                toX = (getWidth() - width) / 2;
                int panelTop = panelBottom + height;
                path.moveTo(fromX, panelBottom + pointHeight / 2);
                path.lineTo(toX, panelTop - pointHeight / 2);
                if(decisions[index2] == index1 && decisions[index3] == index1+3){
                    paint.setColor(decisionPipeColor);
                }else{
                    paint.setColor(pipeColor);
                }
                canvas.drawPath(path, paint);
            }
        }else if(i == 3){ //F
            // For i of 3, the lower-centre node has value 5p+4. One stroke leads to the next
            // group's top-left node (5p+6) and one to its top-right node (5p+7).
            fromX = getWidth()/2;
            panelBottom = top + height;
            if(p != groupNum -1) {
                path.reset();
                toX = (getWidth() - width) / 2;
                int panelTop = panelBottom + height;
                path.moveTo(fromX, panelBottom + pointHeight / 2);
                path.lineTo(toX, panelTop - pointHeight / 2);
                if(decisions[index2] == index1 && decisions[index3] == index1+2){
                    paint.setColor(decisionPipeColor);
                }else{
                    paint.setColor(pipeColor);
                }
                canvas.drawPath(path, paint);

                path.reset();
                fromX = getWidth()/2;
                toX = (getWidth() + width)/2;
                panelTop = panelBottom + height;
                path.moveTo(fromX, panelBottom + pointHeight / 2);
                path.lineTo(toX, panelTop - pointHeight / 2);
                if(decisions[index2] == index1 && decisions[index3] == index1+3){
                    paint.setColor(decisionPipeColor);
                }else{
                    paint.setColor(pipeColor);
                }
                canvas.drawPath(path, paint);
            }
        }else if(i == 4){ //G
            // For i of 4, the lower-right node has value 5p+5. Its one stroke leads to the next
            // group's top-right node (5p+7).
            fromX = getWidth()/2 + width;
            panelBottom = top + height;
            if(p != groupNum-1) {
                path.reset();
                toX = (getWidth() + width) / 2;
                int panelTop = panelBottom + height;
                path.moveTo(fromX, panelBottom + pointHeight / 2);
                path.lineTo(toX, panelTop - pointHeight / 2);
                if(decisions[index2] == index1 && decisions[index3] == index1+2){
                    paint.setColor(decisionPipeColor);
                }else{
                    paint.setColor(pipeColor);
                }
                canvas.drawPath(path, paint);
            }
        }else{
            fromX = 0;
        }

        // Node marks are filled shapes, drawn after this node's own outgoing strokes so they cover
        // those strokes' start points.
        paint.setStyle(Paint.Style.FILL);

        //画竖线
        if(p == groupNum - 1 && !firstItem){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(fromX - DisplayUtil.dip2px(15), panelBottom - pointHeight / 2 - DisplayUtil.dip2px(8), fromX + DisplayUtil.dip2px(15), panelBottom - pointHeight / 2 + DisplayUtil.dip2px(8), DisplayUtil.dip2px(8), DisplayUtil.dip2px(8), paint);
            }
        }else{
            canvas.drawCircle(fromX,panelBottom - pointHeight/2,DisplayUtil.dip2px(5),paint);
            canvas.drawLine(fromX,panelBottom - pointHeight/2,fromX,panelBottom + pointHeight/2,paint);
            canvas.drawCircle(fromX,panelBottom + pointHeight/2,DisplayUtil.dip2px(5),paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While start is true, touches go to View's default handling and the ball cannot be
        // dragged.
        if(ball.start){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                downX = event.getX();
                downY = event.getY();
                // Distance from the touch to the ball centre; a touch closer than 10 dp starts a
                // drag.
                double distance = Math.sqrt((downX - ball.x) * (downX - ball.x) + (downY - ball.y)*(downY - ball.y));
                if(distance < DisplayUtil.dip2px(10)){//点击小球
                    drag = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(drag){
                    ball.x = event.getX();
                    ball.y = event.getY();
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:

                drag = false;
                int targetX = getWidth()/2;
                // The release target is the top end of the entry node: centre x, pointHeight above
                // the entry node at startHeight - height.
                int targetY = startHeight - height - pointHeight;
                double distance2 = Math.sqrt((targetX - ball.x) * (targetX - ball.x) + (targetY - ball.y)*(targetY - ball.y));
                if(distance2 < DisplayUtil.dip2px(10)){//回到起点10的范围内
                    ball.start = true;
                    // decisions must be filled before speed becomes positive, because the thread
                    // starts walking the array as soon as speed > 0.
                    getDecision();
                    ball.x = targetX;
                    ball.y = targetY;
                    ball.speed = DisplayUtil.dip2px(6);
                }else{
                    // A release anywhere else sends the ball back to its start point at (40 dp, 50
                    // dp).
                    ball.reset();
                    postInvalidate();
                }
                break;
        }
        // Returning true on ACTION_DOWN is what makes the following MOVE and UP events arrive
        // here.
        return true;
    }

    /**
     * 后台循环线程，直到 exit 被置为 true
     */
    class InteralThread extends Thread{
        /**
         * Declared volatile so that the loop sees the flag when onDetachedFromWindow sets it on
         * the UI thread.
         */
        public volatile boolean exit = false;

        @Override
        public void run() {
            super.run();

            while(!exit){
                try {
                    // One tick every 20 ms is about 50 steps a second, so at 6 dp per tick the
                    // ball covers about 300 dp a second.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Once released, the ball runs speed pixels a tick from the entry node through the
                // node of each decision in turn, and rests at the last one.
                if(ball.speed > 0 && ball.next < decisions.length){
                    float[] node = nodeOf(decisions[ball.next]);
                    float dx = node[0] - ball.x, dy = node[1] - ball.y;
                    float distance = (float) Math.sqrt(dx*dx + dy*dy);
                    // Snapping when the node is within one step avoids overshooting it. From the
                    // next tick the ball heads for the following decision. Example: a node 4 dp
                    // away with a speed of 6 dp is reached at once.
                    if(distance <= ball.speed){
                        ball.x = node[0];
                        ball.y = node[1];
                        ball.next ++;
                    }else{
                        // Moves exactly speed pixels along the direction to the node. Example: dx
                        // = 30, dy = 40, distance 50 and speed 10 give a step of (6, 8).
                        ball.x += dx*ball.speed/distance;
                        ball.y += dy*ball.speed/distance;
                    }
                    postInvalidate();
                }
            }
        }
    }

    class BallModel{
        public float x = DisplayUtil.dip2px(40);//水球坐标
        public float y = DisplayUtil.dip2px(50);
        public float speed;
        public int next;//下一个节点在 decisions 中的下标
        public boolean start = false;//开始降落
        private int ballRadius = DisplayUtil.dip2px(5);

        /**
         * Returns the ball to idle: with speed 0 and next 0, the thread leaves it alone.
         */
        public void reset(){
            x = DisplayUtil.dip2px(40);
            y = DisplayUtil.dip2px(50);
            start = false;
            speed = 0;
            next = 0;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loop ends after its current 20 ms sleep.
        thread.exit = true;
    }

    /**
     * Centre of the node valued v, as drawPanel places it: group (v-1)/5, then top left, top right,
     * and one pipe row lower middle left, centre and right.
     */
    private float[] nodeOf(int v){
        // This inverts v = 5p + k + 1. Example: v = 9 gives p = 1 and k = 3, so x = getWidth()/2
        // and y = startHeight + 2*height + height.
        int p = (v - 1)/5, k = (v - 1)%5;
        int top = startHeight + height*2*p;
        int[] xs = {(getWidth() - width)/2, (getWidth() + width)/2, getWidth()/2 - width, getWidth()/2, getWidth()/2 + width};
        return new float[]{xs[k], k < 2 ? top : top + height};
    }

    /**
     * Fills decisions with a strictly increasing sequence. The first value is 1 or 2, and each
     * later value steps up by 2 or 3 depending on the previous value mod 5. Example: 1 leads to 3
     * or 4, 3 leads to 6, and 4 leads to 6 or 7.
     */
    public void getDecision(){
        Random random = new Random();
        for(int i = 0;i < decisions.length;i ++){
            if(i == 0){
                // The value is 1 or 2, group 0's top-left or top-right node, where the entry
                // strokes end.
                decisions[i] = random.nextInt(2) + 1;
            }else{
                int lastDecision = decisions[i-1];
                // Cases 0 and 3 have one outcome (+2 and +3). Cases 1, 2 and 4 add 2 or 3.
                switch (lastDecision % 5){
                    case 0:
                        decisions[i] = lastDecision + 2;
                        break;
                    case 1:
                        decisions[i] = lastDecision + 1 + random.nextInt(2) + 1;
                        break;
                    case 2:
                        decisions[i] = lastDecision + 1 + random.nextInt(2) + 1;
                        break;
                    case 3:
                        decisions[i] = lastDecision + 3;
                        break;
                    case 4:
                        decisions[i] = lastDecision + 1 + random.nextInt(2) + 1;
                        break;
                }
            }
        }
    }
}
