/*
 * Search results grouped by kind: activities, circles, doctors, hospitals and projects. Each kind
 * is its own nested entity with a total and a data list. Circles reuse CircleList.CircleData and
 * activities reuse Discounts, while doctors, hospitals and projects each declare their own
 * DataEntity. A group nobody fills stays null, since no field has a default.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Serializable {

    private ActivityEntity activity;
    private CircleEntity circle;
    private DoctorEntity doctor;
    private HospitalEntity hospital;
    private ProjectEntity project;

    public ActivityEntity getActivity() {
        return activity;
    }

    public CircleEntity getCircle() {
        return circle;
    }

    public DoctorEntity getDoctor() {
        return doctor;
    }

    public HospitalEntity getHospital() {
        return hospital;
    }

    public ProjectEntity getProject() {
        return project;
    }

    /**
     * total and data are separate fields, and the class never keeps total equal to data's size.
     * This holds for every kind below as well.
     */
    public static class HospitalEntity implements Serializable {

        private int total;
        private List<DataEntity> data;

        public int getTotal() {
            return total;
        }

        public List<DataEntity> getData() {
            return data;
        }

        /**
         * Each kind names its row class DataEntity, so outside this class they must be written
         * with their owner to tell them apart, as in SearchResult.HospitalEntity.DataEntity versus
         * SearchResult.DoctorEntity.DataEntity.
         */
        public static class DataEntity implements Serializable {

            private String imageUrl;
            private String name;
            /**
             * type is an int with no values defined in this class. hospitalID is likewise an int,
             * not text.
             */
            private int type;
            private String department;
            private int hospitalID;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getName() {
                return name;
            }

            public int getType() {
                return type;
            }

            public String getDepartment() {
                return department;
            }

            public int getHospitalID() {
                return hospitalID;
            }
        }
    }

    public static class ProjectEntity implements Serializable {

        private int total;
        private List<DataEntity> data;

        public int getTotal() {
            return total;
        }

        public List<DataEntity> getData() {
            return data;
        }

        public static class DataEntity implements Serializable {

            private String name;
            /**
             * projectID is an int, the same type as PostDetail.Project's id.
             */
            private int projectID;

            public String getName() {
                return name;
            }

            public int getProjectID() {
                return projectID;
            }
        }
    }

    public static class DoctorEntity implements Serializable {

        private int total;
        private List<DataEntity> data;

        public int getTotal() {
            return total;
        }

        public List<DataEntity> getData() {
            return data;
        }

        public static class DataEntity implements Serializable {

            /**
             * doctorID is an int, and hospital here is a plain name string, not a HospitalEntity
             * row.
             */
            private int doctorID;
            private String name;
            private String job;
            private String hospital;
            private String imageUrl;

            public int getDoctorID() {
                return doctorID;
            }

            public String getName() {
                return name;
            }

            public String getJob() {
                return job;
            }

            public String getHospital() {
                return hospital;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }

    public static class CircleEntity implements Serializable {

        private int total;
        /**
         * Circle rows reuse CircleList.CircleData, so any change to that class changes these rows
         * too. sysTime exists only on this kind.
         */
        private ArrayList<CircleList.CircleData> data;
        private String sysTime;

        public int getTotal() {
            return total;
        }

        public ArrayList<CircleList.CircleData> getData() {
            return data;
        }

        public String getSysTime() {
            return sysTime;
        }
    }

    public static class ActivityEntity implements Serializable {

        private int total;
        /**
         * Activity rows reuse Discounts rather than a DataEntity of their own.
         */
        private ArrayList<Discounts> data;

        public int getTotal() {
            return total;
        }

        public ArrayList<Discounts> getData() {
            return data;
        }
    }
}
